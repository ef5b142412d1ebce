/*
 * Shows one photo, named by the photofile extra, in the image view through GlideUtil; when there
 * is no photo it shows a toast and leaves the view empty.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.util.GlideUtil;

/**
 * 查看照片：显示 extra photofile 指定的一张图片（本地文件路径或网址）
 */
public class LookPhotoActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_look_photo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("查看照片");

		String photofile = getIntent().getStringExtra("photofile");
		// A null or empty extra stops here, before any load is tried, so the screen stays open
		// with only its title.
		if (TextUtils.isEmpty(photofile)) {
			ShowDialog.showToast(this, "没有照片！");
			return;
		}
		GlideUtil.getInstance(this).withNo(photofile, (ImageView) findViewById(R.id.iv_lookphoto));
	}
}
