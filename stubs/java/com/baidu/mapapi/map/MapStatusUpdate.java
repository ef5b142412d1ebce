// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (a library no registry serves).
// A camera change (new centre and/or new zoom) made by MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        LatLng t = target != null ? target : current.target;
        float z = zoom != null ? zoom : current.zoom;
        return new MapStatus(t, BaiduMap.clampZoom(z));
    }
}
