/*
 * Static helpers that load images into an ImageView through Picasso. with loads a non-empty URL
 * fitted to the view. withhttp and withpath load a URL or a local file without memory caching and
 * scale it down to the target view's width. withSize center-crops a local file to a square. Each
 * of the last three stores its target view in a shared static field, and the transformation reads
 * that field's width when it runs.
 */
package com.ixvoro.lvyeyuan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvoro.lvyeyuan.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class ImageLoader {
	
	/**
	 * Shared by every call, so when loads overlap the transformation may see the width of a
	 * different view than the one it is filling.
	 */
	public static ImageView imageview;
	/**
	 * One common tag on file loads, so Picasso can pause or cancel them together by this tag.
	 */
	public static Object tag = new Object();
	public static void with(Context context,String path,ImageView imageView){
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// fit() resizes the image to the view's measured bounds.
		Picasso.with(context).load(path).fit()
		.placeholder(R.drawable.icon_stub)
		.error(R.drawable.icon_error) 
		.into(imageView); 
	}
	
	public static void withhttp(Context context,String path,ImageView imageView){
		imageview=imageView;
		Picasso.with(context).load(path)
		.transform(transformation)
		.config(Bitmap.Config.RGB_565)
		.memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
		.placeholder(R.drawable.icon_stub)
		.error(R.drawable.icon_error) 
		.into(imageView); 
	}
	public static void withpath(Context context,String path,ImageView imageView){
		imageview=imageView;
		Picasso.with(context).load(new File(path))
		.transform(transformation)
		.tag(tag)
		.config(Bitmap.Config.RGB_565)
		.memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
		.placeholder(R.drawable.icon_stub)
		.error(R.drawable.icon_error) 
		.into(imageView); 
	}
	
	public static void withSize(Context context,String path,int size,ImageView imageView){
		imageview=imageView;
		//resize width,height
		Picasso.with(context).load(new File(path))
		.resize(size,size)
		.centerCrop()
		.tag(tag)
		.memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
		.config(Bitmap.Config.RGB_565)
		.placeholder(R.drawable.icon_stub)
		.error(R.drawable.icon_error) 
		.into(imageView); 
	}

	public static Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			// Example: a 1080x720 source with a view 540 wide becomes 540x360. The source is
			// returned unscaled when it is already narrower than the view, or when the view width
			// is 0 because it has not been laid out.
			int desiredWidth = imageview.getWidth();
			if(source.getWidth()==0){
				return source;
			}
			if(source.getWidth()<desiredWidth){
				return source;
			}
			int desiredHeight = (int) (desiredWidth*((double)source.getHeight()/(double)source.getWidth()));
			if(desiredHeight== 0||desiredWidth==0){
				return source;
			}
			Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
			if (result != source) {
				// Picasso's Transformation contract asks for the source to be recycled when a
				// different bitmap is returned.
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The key is the same for every view width.
			return "transformation" + " desiredWidth";
		}
	};
}
