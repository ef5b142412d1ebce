// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration (a library no registry serves).
// How the map shows the device's own location: the mode, whether the direction is shown, and an
// optional custom icon (null = the default dot).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    /**
     * Only NORMAL exists here; the SDK's enum also has FOLLOWING and COMPASS.
     */
    public enum LocationMode {
        NORMAL
    }

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
