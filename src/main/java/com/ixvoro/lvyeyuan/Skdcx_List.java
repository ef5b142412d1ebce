/*
 * Shows receipt query results: it reads the JSON array that Skdcx places in the "skinfo" extra,
 * decodes it into SkInfo objects with Gson, and hands the list to Skdcx_Adapter for main_list. The
 * setup steps run in a fixed order in onCreate, and the scroll callbacks do nothing.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Skdcx_Adapter;
import com.ixvoro.lvyeyuan.message.SkInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Skdcx_List extends ActivityBase implements OnScrollListener {
	private LoadingDialog progressDialog;
	private ListView main_list;
	private Skdcx_Adapter dataAdapter;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_show);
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
		// The adapter must exist before initData attaches it to main_list and fills it.
		dataAdapter = new Skdcx_Adapter(this);
	}

	private void initView() {
		main_list = (ListView) this.findViewById(R.id.main_list);
	}

	private void initData() {
		main_list.setAdapter(dataAdapter);

		Type typeToken = new TypeToken<List<SkInfo>>() {
		}.getType();
		// A TypeToken is needed because a generic List<SkInfo> type cannot be expressed as a plain
		// Class for Gson.
		List<SkInfo> list = gson.fromJson(getIntent().getStringExtra("skinfo"), typeToken);
		dataAdapter.resetData(list);

	}

	private void initListener() {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
