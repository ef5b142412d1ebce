// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (a library no registry serves).
// A point of interest on the base map. The stand-in map has no base-map data, so none is ever produced;
// the type exists for BaiduMap.OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

public class MapPoi {
    MapPoi() {
    }
}
