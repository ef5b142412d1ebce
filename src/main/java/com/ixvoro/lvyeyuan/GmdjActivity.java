/*
 * Hosts one of two fragments for the chosen retailer, picked by the flag extra: "nmh" shows
 * NmhFrag and any other value shows LookDjjlFrag. The title takes the retailer name from xzlssDp,
 * or from xzLss when xzlssDp is absent. The retailer id is written to shared preferences before
 * the fragment is added.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.util.CommonMethod_Share;

/**
 * 购买登记 / 农民会：所选零售商的购买登记记录（flag gmdj，LookDjjlFrag）或其农民会参会人员（flag nmh，NmhFrag）。
 * 两个碎片直接读本界面的 extras（xzLssId、hyid、nmhItem）；NmhFrag 有改动时设 RESULT_OK。
 */
public class GmdjActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_gmdj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		String flag = getIntent().getStringExtra("flag");
		String lss = getIntent().getStringExtra("xzlssDp");
		if (lss == null) {
			lss = getIntent().getStringExtra("xzLss");
		}
		boolean nmh = "nmh".equals(flag);
		((TextView) findViewById(R.id.tv_title_show)).setText((nmh ? "农民会" : "购买登记") + "-" + lss);
		((Button) findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_title_exit).setVisibility(View.GONE);
		// LookDjjlFrag 按共享参数 LSS_ID 查询所选零售商的记录
		CommonMethod_Share.setToShare(this, "LSS_ID", getIntent().getStringExtra("xzLssId"));

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Fragment frag = nmh ? new NmhFrag() : new LookDjjlFrag();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_gmdj, frag).commit();
		}
	}
}
