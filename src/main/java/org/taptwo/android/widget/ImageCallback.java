/*
 * Callback that returns a loaded drawable with its target view and source URL.
 */
package org.taptwo.android.widget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageCallback {
	void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl);
}
