/*
 * Reuses the parent's publish form to edit a saved draft test that arrives as JSON in the "test"
 * extra. onCreate lets the parent build the form, then sets the inherited testId and cropInfo from
 * the draft and fills every field. The spinner is selected by finding the draft's SYFS value in
 * the inherited strList. Server images become thumbnails placed before the container's last child.
 * Tapping one opens ImageActivity, and a RESULT_OK from it removes the thumbnail whose tag equals
 * the returned "bitmap2" URL.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.message.CropInfo;
import com.ixvoro.lvyeyuan.message.TestInfo;
import com.ixvoro.lvyeyuan.util.ImageLoader;
import com.google.gson.Gson;

/***
 * 植保示范 试验防治 发布记录 待发布：在发布的表单中修改待发布的试验示范，再存为待发布或发布
 */
public class Zbzs_Sysf_His_Dfb_detail extends Zbzs_Sysf_Fb {
	/** 查看服务器上的图片 */
	public static final int SERVERPHOTO = 3;
	private TestInfo test;
	//图片控件的容器
	private LinearLayout imgcontainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The form views used below come from the parent's onCreate, so it must run first.
		super.onCreate(savedInstanceState);
		test = new Gson().fromJson(getIntent().getStringExtra("test"), TestInfo.class);
		testId = test.ID;
		// cropInfo is rebuilt from the draft's CropId and CropName only.
		cropInfo = new CropInfo();
		cropInfo.ID = test.CropId;
		cropInfo.Name = test.CropName;
		((TextView)findViewById(R.id.tv_zwlx)).setText(test.CropName);
		((EditText)findViewById(R.id.et_fzdx)).setText(test.FZDX);
		((EditText)findViewById(R.id.et_dd)).setText(test.DD);
		((EditText)findViewById(R.id.et_syq)).setText(test.SYQ);
		((EditText)findViewById(R.id.et_cp)).setText(test.CP);
		((EditText)findViewById(R.id.et_yysj1)).setText(test.YYSJ_1);
		((EditText)findViewById(R.id.et_yysj2)).setText(test.YYSJ_2);
		((EditText)findViewById(R.id.et_yysj3)).setText(test.YYSJ_3);
		((EditText)findViewById(R.id.et_yysl)).setText(test.YYYSL);
		((Spinner)findViewById(R.id.sp_ghdw)).setSelection(strList.indexOf(test.SYFS));
		((EditText)findViewById(R.id.et_xgms)).setText(test.XGMS);
		((EditText)findViewById(R.id.et_ztpj)).setText(test.ZTPJ);
		
		//服务器上的图片，排在新添加的图片之前
		imgcontainer = (LinearLayout)findViewById(R.id.imgcontainer);
		// An empty ImagesUrl splits to a single "", and a string like "a.jpg,,b.jpg" yields an
		// empty middle part; the check below skips both.
		String[] urls = test.ImagesUrl.split(",");
		for (int i = 0; i < urls.length; i++) {
			if (!urls[i].equals(""))
				addServerImgv(urls[i]);
		}
	}
	
	/**
	 * 添加服务器上的图片，点击后在ImageActivity中查看，可从服务器上删除
	 */
	private void addServerImgv(final String url) {
		ImageView imgv = (ImageView)getLayoutInflater().inflate(R.layout.imgv, null);
		// LayoutParams sizes are in pixels: each thumbnail is 120 by 120 with 10 px side margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120,120);
		lp.setMargins(10, 0, 10, 0);
		imgv.setLayoutParams(lp);
		// The URL tag is how onActivityResult finds this view again with findViewWithTag.
		imgv.setTag(url);
		ImageLoader.with(this, url, imgv);
		imgv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Zbzs_Sysf_His_Dfb_detail.this, ImageActivity.class);
				intent.putExtra("bitmap2", url);
				intent.putExtra("id2", test.ID);
				// 图片的ID是它的文件名（不含扩展名）
				intent.putExtra("bitmapid2", url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")));
				startActivityForResult(intent, SERVERPHOTO);
			}
		});
		// Inserting at getChildCount() - 1 keeps the container's last child at the end, with
		// server images ahead of it in URL order.
		imgcontainer.addView(imgv, imgcontainer.getChildCount() - 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 删除成功后ImageActivity带回启动它的intent
		if (requestCode == SERVERPHOTO && resultCode == RESULT_OK) {
			imgcontainer.removeView(imgcontainer.findViewWithTag(data.getStringExtra("bitmap2")));
		}
	}
}
