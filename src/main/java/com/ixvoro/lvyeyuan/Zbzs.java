/*
 * Menu of four buttons, each opening one plant-protection knowledge screen. onCreate sets the
 * custom title, calls CommonMethod_1.initTitle and registers this activity as the listener for all
 * four buttons. onClick compares the clicked view by reference against the stored fields to choose
 * the screen.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.util.CommonMethod_1;

/**
 * 植保知识：技术咨询、试验示范、作物种类、产品类别
 */
public class Zbzs extends ActivityBase implements View.OnClickListener {

	Button btn_jszx, btn_sysf, btn_zwzl, btn_cplb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("植保知识");
		CommonMethod_1.initTitle(this);

		btn_jszx = (Button) findViewById(R.id.btn_jszx);
		btn_sysf = (Button) findViewById(R.id.btn_sysf);
		btn_zwzl = (Button) findViewById(R.id.btn_zwzl);
		btn_cplb = (Button) findViewById(R.id.btn_cplb);
		btn_jszx.setOnClickListener(this);
		btn_sysf.setOnClickListener(this);
		btn_zwzl.setOnClickListener(this);
		btn_cplb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs, but a view can match only one field, so each click starts at
		// most one activity.
		if (v == btn_jszx) {
			startActivity(new Intent(this, Zbzs_Jszx.class));
		}
		if (v == btn_sysf) {
			startActivity(new Intent(this, Zbzs_Sysf.class));
		}
		if (v == btn_zwzl) {
			startActivity(new Intent(this, Zbzs_zw.class));
		}
		if (v == btn_cplb) {
			startActivity(new Intent(this, Zbzs_Cplb.class));
		}
	}
}
