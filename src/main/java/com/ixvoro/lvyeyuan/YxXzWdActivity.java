/*
 * Lists the user's outlets with retailer, farmer and acreage counts, and opens the screen named by
 * the "tag" extra for the chosen outlet. onCreate reads the tag and wires the title bar. It then
 * builds the adapter in initView and starts the WdInfo task through initGetWdList. The task shows
 * the shared LoadingDialog, fetches in the background, and either fills the list or shows the
 * empty view. Child screens start with request code 1001, and a RESULT_OK from them also closes
 * this screen with RESULT_OK, passing the result up the chain.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WangDianInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

/**
 * 选择网点（营销）：列出用户的网点及其零售商、农户、亩数，选中后按 tag 打开对应界面
 * （与 YxActivity 只有一个网点时的去向相同）；所开界面返回 RESULT_OK 时本界面也以 RESULT_OK 关闭。
 */
public class YxXzWdActivity extends ActivityBase {

	private ListView lv_wd;
	private View wnr;
	/**
	 * onCreate overwrites this with the extra, which is null when absent. A null tag shows as
	 * "null-选择网点" in the title and matches no branch in open, so it ends in SearchLssActivity.
	 */
	private String tag = "";
	private LoadingDialog progressDialog;
	private AAComAdapter<WangDianInfo> wdAdapter;
	/**
	 * Kept in a field so the dialog's cancel listener can reach the running task.
	 */
	WdInfo wdInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_yx_xzwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		tag = getIntent().getStringExtra("tag");
		((TextView) findViewById(R.id.tv_title_show)).setText(tag + "-选择网点");
		((Button) findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_title_exit).setVisibility(View.GONE);
		// Created before initGetWdList because WdInfo.onPreExecute configures and shows it.
		progressDialog = new LoadingDialog(this);
		initView();
		initGetWdList();
	}

	private void initView() {
		lv_wd = (ListView) findViewById(R.id.lv_yxxzwd);
		wnr = findViewById(R.id.view_yxxzwd);
		wdAdapter = new AAComAdapter<WangDianInfo>(this, R.layout.yxxzwd_list_item) {
			@Override
			public void convert(AAViewHolder holder, WangDianInfo item) {
				holder.setText(R.id.tv_yxxzwd_item_name, item.FName);
				holder.setText(R.id.tv_yxxzwd_item_lss, "零售商：" + item.RetailerCount + "人");
				holder.setText(R.id.tv_yxxzwd_item_nh, "农户：" + item.FarmerCount + "人");
				holder.setText(R.id.tv_yxxzwd_item_ms, "亩数：" + item.MuCount + "亩");
			}
		};
		lv_wd.setAdapter(wdAdapter);
		lv_wd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No headers are added, so the position indexes the adapter data directly.
				open(wdAdapter.getItem(position));
			}
		});
	}

	/** 按 tag 打开所选网点的界面 */
	private void open(WangDianInfo wd) {
		Intent intent;
		// Each comparison calls equals on the constant, so a null tag is simply unmatched. For
		// example, "农户管理" sends the outlet id plus its three counts to DnhDaActivity.
		if ("会议统计".equals(tag)) {
			intent = new Intent(this, HytjActivity.class);
			intent.putExtra("wdID", wd.FItemID);
		} else if ("势能大会".equals(tag) || "新建势能会议".equals(tag)) {
			intent = new Intent(this, XzlssSndhActivity.class);
			intent.putExtra("wdID", wd.FItemID);
			intent.putExtra("tag", tag);
		} else if ("农户管理".equals(tag)) {
			intent = new Intent(this, DnhDaActivity.class);
			intent.putExtra("wdID", wd.FItemID);
			intent.putExtra("lssRs", wd.RetailerCount);
			intent.putExtra("hyRs", wd.FarmerCount);
			intent.putExtra("ms", wd.MuCount);
		} else {// 购买登记、农民会、转介绍表
			intent = new Intent(this, SearchLssActivity.class);
			intent.putExtra("wdID", wd.FItemID);
			intent.putExtra("wdName", wd.FName);
			intent.putExtra("tag", tag);
		}
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only 1001 is used for child screens; other codes and cancelled results leave this screen
		// open.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void initGetWdList() {
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetStaffManageCus");
		req.add("AccountID", CommonMethod_Share.getAccountId(this));
		req.add("UserId", CommonMethod_Share.getUserId(this));
		wdInfo = new WdInfo();
		wdInfo.execute(req);
	}

	class WdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception becomes a null response, which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], YxXzWdActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(YxXzWdActivity.this, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					wdAdapter.resetData(GsonUtil.GsonToList(result.message, WangDianInfo.class));
					// With no outlets, the placeholder view wnr replaces the list and the user is
					// told to add outlets first.
					if (wdAdapter.getCount() == 0) {
						lv_wd.setVisibility(View.GONE);
						wnr.setVisibility(View.VISIBLE);
						ShowDialog.showToast(YxXzWdActivity.this, "请在网点管理中先添加网点！");
					} else {
						lv_wd.setVisibility(View.VISIBLE);
						wnr.setVisibility(View.GONE);
					}
				} else {
					ShowDialog.showToast(YxXzWdActivity.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Cancelling the dialog cancels the task with interruption, so AsyncTask skips
				// onPostExecute.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						wdInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
