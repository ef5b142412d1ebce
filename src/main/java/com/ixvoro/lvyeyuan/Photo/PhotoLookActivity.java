/*
 * Shows a scrolling list of the images named in the pathlist extra, a JSON list of strings, with
 * the image count in the title. Each entry is loaded through GlideUtil, either as a URL or as a
 * local file.
 */
package com.ixvoro.lvyeyuan.Photo;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.ActivityBase;
import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.GlideUtil;
import com.ixvoro.lvyeyuan.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：显示 MyPhotoView 传来的图片（extra pathlist 为本地路径或网址的 JSON 列表）
 */
public class PhotoLookActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_look);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		CommonMethod_1.initTitle(this);
		List<String> paths = GsonUtil.GsonToList(getIntent().getStringExtra("pathlist"), String.class);
		// When GsonToList yields null, an empty list stands in, so the title shows 预览（0张） and the
		// adapter still gets a non-null list.
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		((TextView) findViewById(R.id.tv_title_show)).setText("预览（" + paths.size() + "张）");
		AAComAdapter<String> adapter = new AAComAdapter<String>(this, R.layout.photo_look_item, paths, true) {
			@Override
			public void convert(AAViewHolder holder, String path) {
				// Any path starting with http, which also covers https, is treated as a URL; every
				// other path is wrapped in a File and loaded as a local path.
				if (path.startsWith("http")) {
					GlideUtil.getInstance(PhotoLookActivity.this).withNo(path, holder.getImage(R.id.img_look));
				} else {
					GlideUtil.getInstance(PhotoLookActivity.this).withNo(new File(path), holder.getImage(R.id.img_look));
				}
			}
		};
		((ListView) findViewById(R.id.lv_photo_look)).setAdapter(adapter);
	}
}
