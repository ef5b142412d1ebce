// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory (a library no registry serves).
// Makes camera changes: move the centre, or set the zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    /** Centre the map on the given point, keeping the zoom. */
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null);
    }

    /** Set the zoom level (clamped to 3..21), keeping the centre. */
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom);
    }
}
