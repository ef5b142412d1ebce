// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory (a library no registry serves).
// Makes marker icons from a drawable resource or by drawing a view into a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Only fromResource and fromView exist here; the SDK's factory also has fromBitmap, fromAsset and
 * others.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** An icon from a drawable resource; the resource is decoded when a MapView draws it. */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    /**
     * An icon drawn from a view: the view is measured at its wanted size, laid out and drawn into a
     * bitmap. A view that measures to nothing gives an icon with no bitmap (drawn as a plain pin).
     */
    public static BitmapDescriptor fromView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                view.layout(0, 0, w, h);
                if (w > 0 && h > 0) {
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return new BitmapDescriptor(0, bitmap);
    }
}
