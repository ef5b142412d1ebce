// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (a library no registry serves).
// An icon for a marker: either a drawable resource id (decoded by the MapView that draws it) or a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resId;
    final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }
}
