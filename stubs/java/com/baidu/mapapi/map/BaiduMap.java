// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (a library no registry serves).
// The map model behind a MapView, with no tiles and no network: it keeps the camera (MapStatus), the
// markers added, the info window shown and the device-location data, and fires the caller's listeners:
// status-change listeners on every camera change (setMapStatus/animateMapStatus or a drag on the
// MapView), the touch listener on every touch of the MapView, the marker-click / map-click listeners on
// a tap of the MapView, or when a test asks through performMarkerClick / performMapClick.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;
    /** Reason passed to onMapStatusChangeStart(MapStatus, int) for a change made by a user's drag. */
    static final int REASON_GESTURE = 1;

    private final MapView mapView;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // ---- overlays ----

    /** Adds a marker built from the options and returns it. */
    public Marker addOverlay(MarkerOptions options) {
        if (options == null || options.position == null) {
            throw new IllegalArgumentException("marker options need a position");
        }
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        markers.clear();
        hideInfoWindow();
        redraw();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        mapView.showInfoWindowView(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow = null;
            mapView.showInfoWindowView(null);
        }
    }

    // ---- camera ----

    public void setMapStatus(MapStatusUpdate update) {
        applyStatus(update, false);
    }

    /** Same as setMapStatus: the stand-in moves at once, there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update, true);
    }

    private void applyStatus(MapStatusUpdate update, boolean animated) {
        if (update == null) {
            return;
        }
        MapStatus next = update.applyTo(status);
        // The listener gets start, change and finish inside this call, with no frames in between;
        // the SDK's animated moves report changes across the animation.
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            l.onMapStatusChangeStart(status);
        }
        status = next;
        redraw();
        if (l != null) {
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    /** The current camera (centre and zoom). */
    public MapStatus getMapStatus() {
        return status;
    }

    // ---- my location ----

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    // ---- listeners ----

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // ---- what a test can read or play ----

    /** The markers currently on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Plays a tap on a marker: the marker-click listener's answer, false when none is set. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        return l != null && marker != null && l.onMarkerClick(marker);
    }

    /** Plays a tap on the map (not on a marker) at the given point. */
    public void performMapClick(LatLng latLng) {
        OnMapClickListener l = mapClickListener;
        if (l != null) {
            l.onMapClick(latLng);
        }
    }

    // ---- used by MapView ----

    InfoWindow infoWindow() {
        return infoWindow;
    }

    List<Marker> markersForDrawing() {
        return markers;
    }

    MyLocationData myLocationToDraw() {
        return myLocationEnabled ? myLocationData : null;
    }

    void dispatchTouch(MotionEvent event) {
        OnMapTouchListener l = touchListener;
        if (l != null) {
            l.onTouch(event);
        }
    }

    /** A drag began at the current camera. */
    void gestureStart() {
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            l.onMapStatusChangeStart(status, REASON_GESTURE);
        }
    }

    /** A drag moved the centre. */
    void gestureMove(LatLng newTarget) {
        status = new MapStatus(newTarget, status.zoom);
        redraw();
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            l.onMapStatusChange(status);
        }
    }

    /** The drag ended. */
    void gestureFinish() {
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            l.onMapStatusChangeFinish(status);
        }
    }

    /** A tap that hit no view of the map: a marker if one is under it, otherwise the map. */
    void tap(Marker hit, LatLng point) {
        if (hit != null && performMarkerClick(hit)) {
            return;
        }
        performMapClick(point);
    }

    private void redraw() {
        mapView.invalidate();
        mapView.requestLayout();
    }

    // ---- Web Mercator projection, 256-pixel world at zoom 0 (scaled by the screen density) ----

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** World pixel x of a longitude. */
    static double lngToX(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    /** World pixel y of a latitude (clamped to the Mercator range). */
    static double latToY(double lat, double world) {
        double l = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double s = Math.sin(Math.toRadians(l));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    static double xToLng(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double yToLat(double y, double world) {
        double n = Math.PI * (1 - 2 * y / world);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
