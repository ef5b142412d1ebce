/*
 * Shows the detail rows of a regional outbound-order result, passed in as a JSON string under the
 * intent extra "Dqxq", parsed by Gson into Dqtjjginfo objects and listed through DqckdxqAdapter.
 * The list first appears sorted by Amount from largest to smallest. The title button then switches
 * between smallest-first and largest-first. Each switch parses the extra again, sorts it and
 * resets the adapter.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.DqckdxqAdapter;
import com.ixvoro.lvyeyuan.message.Dqtjjginfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 区出库单查询，--详细信息界面
 * 
 */
public class Dqckd_xiangqing extends ActivityBase implements View.OnClickListener {

	private ListView xiangxi;
	private Button btn_commit;
	private Gson gson;
	private LoadingDialog progressDialog;
	private DqckdxqAdapter dataAdapter;
	/**
	 * Starts at 0, so the first press takes the else branch and sorts ascending; after that it
	 * alternates between 1 (ascending) and 2 (descending).
	 */
	int sortMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.dqckd_xiangqing_list);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		((TextView) findViewById(R.id.tv_title_show))
		.setText("出库单详细信息");
		CommonMethod_1.initTitle(this);// 初始化title按钮
		btn_commit = CommonMethod_1.initButtonTitle(this);
		
		// The label matches the descending sort that initData applies.
		btn_commit.setText("排序：↓");
		btn_commit.setVisibility(View.VISIBLE);
		// initVariable must run before initData, which uses gson and dataAdapter; initView must
		// run before it too, because it sets xiangxi.
		this.initVariable();
		this.initView();
		this.initListener();
		this.initData();
	}

	private void initVariable() {

		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		dataAdapter = new DqckdxqAdapter(this);
	}

	private void initView() {

		xiangxi = (ListView) this.findViewById(R.id.dqckdxq_listview);
	}

	private void initListener() {
		
		btn_commit.setOnClickListener(this);
	}

	private void initData() {

		// The anonymous TypeToken subclass keeps the element type, so Gson builds Dqtjjginfo
		// objects.
		Type collectionType = new TypeToken<List<Dqtjjginfo>>() {
		}.getType();
		List<Dqtjjginfo> distinctList = gson.fromJson(getIntent()
				.getStringExtra("Dqxq"), collectionType);
		
		// Amount is compared as a number, so "12.5" sorts above "9" even though it is smaller as
		// text.
		Collections.sort(distinctList,new NodeIDComparator2());
		
		dataAdapter.resetData(distinctList);
		xiangxi.setAdapter(dataAdapter);
	}

	@Override
	public void onClick(View v) {
		
		if (v == btn_commit) {
			if(sortMode==1){
				sortMode=2;
				btn_commit.setText("排序：↓");
				
				// Each branch parses the extra again, so it sorts a new list, not the one the
				// adapter already holds.
				Type collectionType = new TypeToken<List<Dqtjjginfo>>() {
				}.getType();
				List<Dqtjjginfo> distinctList = gson.fromJson(getIntent()
						.getStringExtra("Dqxq"), collectionType);
				
				Collections.sort(distinctList,new NodeIDComparator2());
				
				dataAdapter.resetData(distinctList);
				xiangxi.setAdapter(dataAdapter);
				
			}else{
				sortMode=1;
				btn_commit.setText("排序：↑");
				
				Type collectionType = new TypeToken<List<Dqtjjginfo>>() {
				}.getType();
				List<Dqtjjginfo> distinctList = gson.fromJson(getIntent()
						.getStringExtra("Dqxq"), collectionType);
				
				Collections.sort(distinctList,new NodeIDComparator1());
				
				dataAdapter.resetData(distinctList);
				xiangxi.setAdapter(dataAdapter);
			}

		}
	}

	/**
	 * Descending order: for Amounts "5" and "12.5", compare returns 1, so 12.5 comes first. An
	 * Amount that Double.parseDouble cannot read makes the sort throw.
	 */
	static public class NodeIDComparator2 implements Comparator {
		// 按从大到小
		public int compare(Object o1, Object o2) {
			Dqtjjginfo s1 = (Dqtjjginfo) o1;
			Dqtjjginfo s2 = (Dqtjjginfo) o2;
			double a = Double.parseDouble(s1.Amount);
			double b = Double.parseDouble(s2.Amount);
			return a > b ? -1 : (a == b ? 0 : 1);
		}
	}
	/**
	 * Ascending order: for Amounts "5" and "12.5", compare returns -1, so 5 comes first.
	 */
	static public class NodeIDComparator1 implements Comparator {
		// 按从小到大排序
		public int compare(Object o1, Object o2) {
			Dqtjjginfo s1 = (Dqtjjginfo) o1;
			Dqtjjginfo s2 = (Dqtjjginfo) o2;
			double a = Double.parseDouble(s1.Amount);
			double b = Double.parseDouble(s2.Amount);
			return a < b ? -1 : (a == b ? 0 : 1);
		}
	}

}
