/*
 * Shows a list of retailers that the launching screen passes as a JSON string in the intent extra
 * "list". onCreate sets up the custom title bar, then initView binds an adapter that renders each
 * retailer as one text block and fills it from the parsed extra.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.FC_Search_C_Retailer;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.GsonUtil;

import java.util.List;

public class Fcthh_ls_cActivity extends ActivityBase {
	private View view_wnr;
	private AAComAdapter<FC_Search_C_Retailer> adapter;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires custom title features to be requested before setContentView, so this
		// order must stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_fcthh_ls_c);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		final TextView tvtitle = (TextView) this
				.findViewById(R.id.tv_title_show);
		tvtitle.setText("C类明细");
		CommonMethod_1.initTitle(myActivity);
		initView();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		view_wnr = findViewById(R.id.view_wnr);
		// When the adapter holds no rows, the list hides itself and view_wnr is shown instead.
		listview.setEmptyView(view_wnr);
		adapter = new AAComAdapter<FC_Search_C_Retailer>(myActivity,
				R.layout.activity_fcthh_ls_c_item) {

			@Override
			public void convert(AAViewHolder helper, FC_Search_C_Retailer item) {
				// Each row is three lines: shop name, retailer name, then the count with its unit,
				// e.g. a count of 5 renders as "件数:5件".
				String ss = item.RetailerShopName + "\n" + item.RetailerName
						+ "\n" + "件数:" + item.WLM_C_Count + "件";
				helper.setText(R.id.tv_name, ss);
			}

		};
		listview.setAdapter(adapter);
		Intent intent = getIntent();
		String s = intent.getStringExtra("list");
		List<FC_Search_C_Retailer> items1=GsonUtil.GsonToList(s, FC_Search_C_Retailer.class);
		adapter.resetData(items1);
	}
}
