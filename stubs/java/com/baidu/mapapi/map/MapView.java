// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (a library no registry serves).
// A plain FrameLayout with no tiles and no network. It owns one BaiduMap and draws what that map holds
// on a blank background with a Web Mercator projection: the markers (their icon, or a red pin), the
// device location (a blue dot), and the info window view placed above its point as a real child view
// (so its buttons can be clicked). Touches go to the map's touch listener; a drag pans the camera
// (status-change listeners fire); a tap hits a marker (marker-click listener) or the map (map-click).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> iconCache = new SparseArray<Bitmap>();
    private final int touchSlop;
    private final float density;

    private View infoView;
    private boolean resumed;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Lifecycle call from the activity; the stand-in has no rendering thread to resume. */
    public void onResume() {
        resumed = true;
    }

    /** Lifecycle call from the activity; the stand-in has no rendering thread to pause. */
    public void onPause() {
        resumed = false;
    }

    /** Lifecycle call from the activity; the stand-in has no rendering thread to release. */
    public void onDestroy() {
        resumed = false;
    }

    // ---- info window ----

    void showInfoWindowView(InfoWindow window) {
        if (infoView != null) {
            removeView(infoView);
            infoView = null;
        }
        if (window != null && window.view != null) {
            View v = window.view;
            if (v.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) v.getParent()).removeView(v);
            }
            infoView = v;
            addView(v, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow();
        if (infoView != null && window != null && window.position != null) {
            float[] p = toScreen(window.position);
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int l = Math.round(p[0] - w / 2f);
            int b = Math.round(p[1] + window.yOffset);
            infoView.layout(l, b - h, l + w, b);
        }
    }

    // ---- projection ----

    private double world() {
        return BaiduMap.worldSize(map.getMapStatus().zoom, density);
    }

    /** Screen position (in this view) of a point. */
    float[] toScreen(LatLng point) {
        double world = world();
        LatLng c = map.getMapStatus().target;
        double dx = BaiduMap.lngToX(point.longitude, world) - BaiduMap.lngToX(c.longitude, world);
        double dy = BaiduMap.latToY(point.latitude, world) - BaiduMap.latToY(c.latitude, world);
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    /** The point shown at a screen position of this view. */
    LatLng fromScreen(float x, float y) {
        double world = world();
        LatLng c = map.getMapStatus().target;
        double wx = BaiduMap.lngToX(c.longitude, world) + (x - getWidth() / 2.0);
        double wy = BaiduMap.latToY(c.latitude, world) + (y - getHeight() / 2.0);
        return new LatLng(BaiduMap.yToLat(wy, world), BaiduMap.xToLng(wx, world));
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF2EFE9);

        MyLocationData me = map.myLocationToDraw();
        if (me != null) {
            float[] p = toScreen(new LatLng(me.latitude, me.longitude));
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(me.latitude))
                    / Math.pow(2, map.getMapStatus().zoom) / density;
            float r = (float) (me.accuracy / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            if (r > 0) {
                paint.setColor(0x332A7BE4);
                canvas.drawCircle(p[0], p[1], r, paint);
            }
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
            paint.setColor(0xFF2A7BE4);
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
        }

        for (Marker m : sortedMarkers()) {
            float[] p = toScreen(m.position);
            Bitmap icon = iconOf(m);
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p[0], p[1] - 10 * density, 8 * density, paint);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(p[0], p[1] - 10 * density, 3 * density, paint);
            }
        }
    }

    private List<Marker> sortedMarkers() {
        List<Marker> list = new ArrayList<Marker>(map.markersForDrawing());
        Collections.sort(list, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return list;
    }

    private Bitmap iconOf(Marker m) {
        BitmapDescriptor d = m.icon;
        if (d == null) {
            return null;
        }
        if (d.bitmap != null) {
            return d.bitmap;
        }
        if (d.resId == 0) {
            return null;
        }
        int index = iconCache.indexOfKey(d.resId);
        if (index >= 0) {
            return iconCache.valueAt(index);
        }
        Bitmap bitmap = null;
        try {
            Drawable drawable = getContext().getDrawable(d.resId);
            if (drawable != null) {
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.round(24 * density);
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.round(24 * density);
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(new Canvas(bitmap));
            }
        } catch (RuntimeException e) {
            bitmap = null;
        }
        iconCache.put(d.resId, bitmap);
        return bitmap;
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        map.dispatchTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && moved(ev)) {
                    beginDrag();
                    return true;
                }
                return dragging;
            default:
                return false;
        }
    }

    /**
     * Only one-finger panning and taps are handled in this stub; pinch, double-tap zoom and
     * rotation do nothing, unlike the Baidu SDK's map, which zooms and turns with such gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && moved(ev)) {
                    beginDrag();
                }
                if (dragging) {
                    panBy(ev.getX() - lastX, ev.getY() - lastY);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    panBy(ev.getX() - lastX, ev.getY() - lastY);
                    dragging = false;
                    map.gestureFinish();
                } else {
                    performClick();
                    map.tap(markerAt(ev.getX(), ev.getY()), fromScreen(ev.getX(), ev.getY()));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.gestureFinish();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startGesture(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = lastY = ev.getY();
        dragging = false;
    }

    private boolean moved(MotionEvent ev) {
        return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
    }

    private void beginDrag() {
        dragging = true;
        map.gestureStart();
    }

    /** Moves the content by (dx, dy) pixels, i.e. the centre by the opposite amount. */
    private void panBy(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        map.gestureMove(fromScreen(getWidth() / 2f - dx, getHeight() / 2f - dy));
    }

    /** The top-most marker whose icon (or pin) covers the point, or null. */
    private Marker markerAt(float x, float y) {
        List<Marker> list = sortedMarkers();
        for (int i = list.size() - 1; i >= 0; i--) {
            Marker m = list.get(i);
            float[] p = toScreen(m.position);
            Bitmap icon = iconOf(m);
            float halfW = icon != null ? icon.getWidth() / 2f : 12 * density;
            float h = icon != null ? icon.getHeight() : 24 * density;
            if (x >= p[0] - halfW && x <= p[0] + halfW && y >= p[1] - h && y <= p[1] + 4 * density) {
                return m;
            }
        }
        return null;
    }
}
