// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (a library no registry serves).
// A marker added to a BaiduMap: position, icon, z-index and a Bundle of extra info the caller attaches.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Position, icon and z-index are fixed when the marker is made; the SDK's Marker can change them
 * with setters such as setPosition and setIcon.
 */
public final class Marker {
    final LatLng position;
    final BitmapDescriptor icon;
    final int zIndex;
    final boolean draggable;
    private Bundle extraInfo;

    Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
