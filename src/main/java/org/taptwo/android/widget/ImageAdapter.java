/*
 * Supplies views for a list of image paths, with each image loaded through AsyncImageLoader.
 * Tapping an item opens ImageActivity with the tapped path; when there are several images it also
 * passes the whole list as JSON and the position. getItem and getItemId both return the position,
 * not the path.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvoro.lvyeyuan.ImageActivity;
import com.ixvoro.lvyeyuan.R;
import com.google.gson.Gson;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> lsImgPath;
	private Gson gson=new Gson();
	private String title="";
	
	//异步加载图片
	public AsyncImageLoader asynImgloder = new AsyncImageLoader();

	public ImageAdapter(Context context,List<String> path,String title) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lsImgPath=path;
		this.title=title;
	}

	public int getCount() {
		return lsImgPath.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled view is reused; a new one is inflated only when none is passed in.
		if(view==null){
			view=mInflater.inflate(R.layout.image_item,null);
		}
		
		final ImageView imageView=(ImageView)view.findViewById(R.id.imgView);
		// If loadDrawable returns a drawable, it is set at once. Otherwise the callback sets it
		// later, and notifyDataSetChanged makes the list bind its views again.
		Drawable cacheImage = asynImgloder.loadDrawable(lsImgPath.get(position), imageView,new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
				imageView.setImageDrawable(imageDrawable);
				notifyDataSetChanged();
			}
		});			
		if (cacheImage != null) {			
			imageView.setImageDrawable(cacheImage);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext,ImageActivity.class);
				it.putExtra("bitmap", lsImgPath.get(position));
				// With one image, only "bitmap" is sent. With more, "images" holds the JSON array
				// and "posi" holds the position as a string, e.g. position 2 gives "2".
				if(lsImgPath.size()>1){
					it.putExtra("images", gson.toJson(lsImgPath));
					it.putExtra("posi",String.valueOf(position));
				}
				mContext.startActivity(it);			
			}
		});
		
		return view;
	}
}
