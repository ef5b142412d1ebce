// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (a library no registry serves).
// Builder for a marker: position, icon, z-index, draggable. BaiduMap.addOverlay turns it into a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    int zIndex;
    boolean draggable;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
