/*
 * Shows SpQueryInfo records that arrive as a JSON array in the ckinfo extra, and opens the
 * Knowledge screen for a tapped record. onCreate sets the custom title, then builds the adapter
 * and dialog, finds the list view, fills it and registers the click listener. initView must run
 * before initData, because initData sets the adapter on the list view that initView finds.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SearchResultAdapter;
import com.ixvoro.lvyeyuan.message.SpQueryInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SearchResult extends ActivityBase implements AbsListView.OnScrollListener {

	// 定义ListView
	private ListView main_list;
	private Gson gson;
	private List<SpQueryInfo> listtemp;
	// 定义SearchResultAdapter

	private SearchResultAdapter searchResult_Adapter;

	// 定义当前要加载的页面数
	private int currentPageNumber = 1;
	/**
	 * 进度条显示
	 */
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_result);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView mTitleTextView = (TextView) findViewById(R.id.tv_title_show);
		mTitleTextView.setText("查询结果");
		CommonMethod_1.initTitle(this);
		// 创建SearchResultAdapter对象
		searchResult_Adapter = new SearchResultAdapter(this);
		initVariable();
		initView();
		initData();
		initListener();

	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(SearchResult.this);
		// 定义SearchResultAdapter
		searchResult_Adapter = new SearchResultAdapter(this);
	}

	private void initView() {
		main_list = (ListView) findViewById(R.id.searchresult_liv);
	}

	private void initData() {
		// 为ListView设置Adapter
		main_list.setAdapter(searchResult_Adapter);
		Intent intent = getIntent();
		String spqueryinfo = intent.getStringExtra("ckinfo");
		// The TypeToken keeps the element type, so Gson builds SpQueryInfo objects instead of
		// untyped maps.
		listtemp = gson.fromJson(spqueryinfo,
				new TypeToken<List<SpQueryInfo>>() {
				}.getType());
		searchResult_Adapter.resetData(listtemp);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private void initListener() {
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listData directly because this list has no header row; only
				// Number and State are passed on, with a fixed title, under request code 1003.
				Intent otherIntent = new Intent(SearchResult.this,
						Knowledge.class);
				otherIntent.putExtra("Number",
						searchResult_Adapter.listData.get(position).Number);
				otherIntent.putExtra("State",
						searchResult_Adapter.listData.get(position).State);
				otherIntent.putExtra("Title", "审批记录");
				startActivityForResult(otherIntent, 1003);
			}
		});

	}
}
