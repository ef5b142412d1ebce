/*
 * Shows one notice that arrives as JSON in the "yjxx" extra. After the custom title is set up,
 * Gson decodes the extra into Yjxx_Result. Its title, author plus add time, and content then fill
 * three text views.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.message.Yjxx_Result;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.google.gson.Gson;

/**
 * 通知公告详情：显示列表传来的一条公告（extra "yjxx"）
 */
public class Zbzs_Yjxx_Detail extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_yjxx_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("公告详情");
		CommonMethod_1.initTitle(this);

		Yjxx_Result yjxx = new Gson().fromJson(getIntent().getStringExtra("yjxx"), Yjxx_Result.class);
		((TextView) findViewById(R.id.tv_title)).setText(yjxx.Title);
		((TextView) findViewById(R.id.tv_time)).setText(yjxx.AddUserName + "  " + yjxx.AddTime);
		((TextView) findViewById(R.id.tv_content)).setText(yjxx.Content);
	}
}
