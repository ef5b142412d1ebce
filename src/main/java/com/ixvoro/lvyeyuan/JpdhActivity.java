/*
 * Lists the user's prize exchange requests for the current account, fetched from
 * GetPrizeExchangeList and shown through an inline AAComAdapter. The add button and a row tap both
 * open Jpdh_addActivity with request code 1001, and a row tap also passes the record's ID. When
 * that screen returns RESULT_OK, initData fetches the list again. While the list has no rows, an
 * empty view is shown.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.PrizeExchangeInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;

/**
 * 百件奖励：用户提交的奖励兑换，点一条看详情（Jpdh_addActivity 带 ID），新增打开空表单；
 * 表单提交或收奖后（RESULT_OK）重新取列表。
 */
public class JpdhActivity extends ActivityBase {

	private ListView lv_jpdh;
	private AAComAdapter<PrizeExchangeInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_jpdh);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("百件奖励");
		((Button) findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_add = (Button) findViewById(R.id.btn_title_exit);
		btn_add.setText("新增");
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No ID extra is passed, so the form opens blank for a new request.
				startActivityForResult(new Intent(JpdhActivity.this, Jpdh_addActivity.class), 1001);
			}
		});

		lv_jpdh = (ListView) findViewById(R.id.lv_jpdh);
		// Shown whenever the adapter has no rows, including before the first reply and when the
		// server returns an empty list.
		lv_jpdh.setEmptyView(findViewById(R.id.view_jpdh));
		adapter = new AAComAdapter<PrizeExchangeInfo>(this, R.layout.jpdh_item) {
			@Override
			public void convert(AAViewHolder holder, PrizeExchangeInfo item) {
				holder.setText(R.id.tv_jpdh_item_name, item.RetailerName);
				// The prize and its count share one line, e.g. PrizeName "X" with PrizeCount 3
				// shows "X ×3".
				holder.setText(R.id.tv_jpdh_item_prize, item.PrizeName + " ×" + item.PrizeCount);
				holder.setText(R.id.tv_jpdh_item_info, item.WangDianName + "  兑换年份：" + item.ExchangeYear);
				holder.setText(R.id.tv_jpdh_item_time, item.AddTime);
				holder.setText(R.id.tv_jpdh_item_state, item.CurrentStateName);
			}
		};
		lv_jpdh.setAdapter(adapter);
		lv_jpdh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(JpdhActivity.this, Jpdh_addActivity.class);
				intent.putExtra("ID", adapter.getItem(position).ID);
				startActivityForResult(intent, 1001);
			}
		});
		initData();
	}

	/**
	 * On success the reply replaces all adapter data; this runs on create and after each RESULT_OK
	 * from the form.
	 */
	private void initData() {
		MessageRequest request = new MessageRequest("Prize/Prize.asmx/GetPrizeExchangeList");
		request.add("AccountID", CommonMethod_Share.getAccountId(this));
		request.add("UserID", CommonMethod_Share.getUserId(this));
		new MyAsyncTask(this, true) {

			@Override
			protected void onSuccess(String body) {
				adapter.resetData(GsonUtil.GsonToList(body, PrizeExchangeInfo.class));
			}

			// Failures leave the current rows unchanged.
			@Override
			protected void onError() {
			}
		}.execute(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A form closed with any other result code, such as after pressing back, does not trigger
		// a reload.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			initData();
		}
	}
}
