/*
 * Shows receipt results from a single JSON object in the "skinfo" extra: Gson decodes it as
 * SkInfo_Stat, and only its AccountList is passed to Skdcx_Adapter_Zc for main_list. The layout is
 * skdcx_list_zc, and setup follows the same fixed order as the other result screen.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Skdcx_Adapter_Zc;
import com.ixvoro.lvyeyuan.message.SkInfo_Stat;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;

public class Skdcx_List_Zc extends ActivityBase implements OnScrollListener {
	private LoadingDialog progressDialog;
	private ListView main_list;
	private Skdcx_Adapter_Zc dataAdapter;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.skdcx_list_zc);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv = (TextView) findViewById(R.id.tv_title_show);
		tv.setText("收款单查询结果");

		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		dataAdapter = new Skdcx_Adapter_Zc(this);
	}

	private void initView() {
		main_list = (ListView) this.findViewById(R.id.main_list);
	}

	private void initData() {
		main_list.setAdapter(dataAdapter);

		// Unlike Skdcx_List, the extra is decoded as one object rather than an array, so the
		// sender must supply that shape.
		SkInfo_Stat info = gson.fromJson(getIntent().getStringExtra("skinfo"), SkInfo_Stat.class);
		dataAdapter.resetData(info.AccountList);

	}

	private void initListener() {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
