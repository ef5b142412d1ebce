/*
 * Lists the retailers of one outlet and lets the user search its farmers. Counts passed in the
 * launching intent fill the summary labels. initData sends GetRetailerList with the outlet id and
 * the sort code chosen in the spinner, and the GetLss task either replaces the list contents with
 * the result or shows the empty view. The search button runs GetDnhList, whose raw JSON result is
 * handed to DnhListActivity, while tapping a retailer opens the same activity with that retailer's
 * id. Both tasks share one loading dialog, and pull-to-refresh and load-more both repeat the full
 * retailer request.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class DnhDaActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

	private EditText et_content;
	private Button btn_search;
	private RefreshSwipeMenuListView rslv;
	Gson gson;

	/**
	 * Intent extras read in onCreate. wdID scopes both requests; the other three are only shown as
	 * counts.
	 */
	private String wdID = "";
	private String lssRs = "";
	private String hyRs = "";
	private String ms = "";
	/**
	 * One dialog instance is reused by both tasks; each onPreExecute rebinds its cancel listener
	 * to the task it belongs to.
	 */
	private LoadingDialog progressDialog;

	// 零售商适配器
	private AAComAdapter<RetailerInfo> lssInfoAdapter;

	private List<RetailerInfo> lssList1 = new ArrayList<RetailerInfo>();

	private TextView tv_lss;
	private TextView tv_hy;
	private TextView tv_ms;

	private View wnr;

	private List<String> orderList = new ArrayList<String>();
	private Spinner sp_order;
	/**
	 * Sort code sent as the Order parameter: "0" is the default order, "1" sorts by farmer and "2"
	 * by area. It is set from the spinner label.
	 */
	private String order = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dnh_da);
		Intent intent = getIntent();
		wdID = intent.getStringExtra("wdID");
		lssRs = intent.getStringExtra("lssRs");
		hyRs = intent.getStringExtra("hyRs");
		ms = intent.getStringExtra("ms");
		/** 通用的自定义标题上的按钮使用 */
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_show);
		Button btn_back = (Button) findViewById(R.id.btn_title_back);
		Button btn_exit = (Button) findViewById(R.id.btn_title_exit);
		tv_title.setText("农户管理");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DnhDaActivity.this.finish();
			}
		});
		btn_exit.setVisibility(View.GONE);

		// The spinner labels are matched by text in onItemSelected, so these strings and the ones
		// checked there must stay identical.
		orderList.clear();
		orderList.add("默认排序");
		orderList.add("农户排序");
		orderList.add("亩数排序");
		initVariable();
		initView();
		initData();
	}

	/***
	 * 初始化变量
	 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	/***
	 * 初始化控件
	 */
	private void initView() {
		et_content = (EditText) findViewById(R.id.et_dnhda);
		btn_search = (Button) findViewById(R.id.btn_search);
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_dnhda);
		wnr = findViewById(R.id.view_dnhda);
		tv_lss = (TextView) findViewById(R.id.tv_lss_item_lss);
		tv_hy = (TextView) findViewById(R.id.tv_wdinfo_list_item_hy);
		tv_ms = (TextView) findViewById(R.id.tv_wdinfo_list_item_mu);
		sp_order = (Spinner) findViewById(R.id.sp_nhgl_order);
		// TextUtils.isEmpty treats null as empty, so a missing extra shows as zero. For example,
		// lssRs "12" shows "12人", and null shows "0人".
		if (TextUtils.isEmpty(lssRs)) {
			tv_lss.setText("0人");
		} else {
			tv_lss.setText(lssRs + "人");
		}
		if (TextUtils.isEmpty(hyRs)) {
			tv_hy.setText("0人");
		} else {
			tv_hy.setText(hyRs + "人");

		}
		if (TextUtils.isEmpty(ms)) {
			tv_ms.setText("0亩");
		} else {
			tv_ms.setText(ms + "亩");
		}

		rslv.setOnRefreshListener(this);
		// 设置listview上拉加载/下拉刷新可见
		rslv.setListViewMode(3);
		// 设置点击搜索
		btn_search.setOnClickListener(onClick);
		// 创建一个ArryAdapter对象
		ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this,
				R.layout.custom_spiner_text_item, orderList);
		// 设置下拉列表的样式
		arrayAdapter1
				.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		// 使用ArrayAdapter对象来绑定Spinner组件
		sp_order.setAdapter(arrayAdapter1);
		sp_order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				// The chosen label is mapped back to its code, then the retailer list is fetched
				// again with the new order. A label that matches none keeps the previous code.
				if ("默认排序".equals(orderList.get(arg2))) {
					order = "0";
				}
				if ("农户排序".equals(orderList.get(arg2))) {
					order = "1";
				}
				if ("亩数排序".equals(orderList.get(arg2))) {
					order = "2";
				}
				initData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Adapter backed by lssList1; each row shows the retailer name, its farmer count and its
		// accumulated area.
		lssInfoAdapter = new AAComAdapter<RetailerInfo>(this, R.layout.lss_dnh_list_item,
				lssList1, false) {

			@Override
			public void convert(AAViewHolder holder, RetailerInfo item) {
				holder.setText(R.id.tv_name, item.Name);
				holder.setText(R.id.tv_hyrs, "农户人数："
						+ item.Farmer_AllCount);
				holder.setText(R.id.tv_fgmj, "累计亩数：" + item.Farmer_AllMu);

			}

		};
		rslv.setAdapter(lssInfoAdapter);
		// 点击零售商进入其农户列表
		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions here are one ahead of adapter positions, so position 1 maps to
				// item 0. Position 0, or any position past the last item, is ignored.
				if (arg2 - 1 < 0 || arg2 - 1 >= lssInfoAdapter.getCount()) {
					return;
				}
				Intent intent = new Intent(DnhDaActivity.this,
						DnhListActivity.class);
				// Only the retailer ID is passed, with tag "新增"; the search path passes the full
				// result JSON with tag "搜索" instead.
				intent.putExtra("lssID", lssInfoAdapter.getItem(arg2 - 1).ID);
				intent.putExtra("tag", "新增");
				DnhDaActivity.this.startActivity(intent);
			}
		});
	}

	private void initData() {
		MessageRequest msgReq = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetRetailerList");
		// The retailer request always sends an empty keyword; the text box only feeds the farmer
		// search.
		msgReq.add("Keyword", "");
		msgReq.add("AccountID", CommonMethod_Share.getAccountId(this));
		msgReq.add("WangDianID", wdID);
		msgReq.add("AppType", "OA");
		msgReq.add("UserId", CommonMethod_Share.getUserId(this));
		msgReq.add("Order", order);
		// The task is stored in the field before execute so that the cancel listener set in
		// onPreExecute can reach it.
		getLss = new GetLss();
		getLss.execute(msgReq);
	}

	GetDnhList getDnhList;
	GetLss getLss;

	private void initGetDnhList() {
		MessageRequest msgReq = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetFarmerList_WangDian");
		msgReq.add("Keyword", CommonClass.getEditText(et_content));
		msgReq.add("AccountID", CommonMethod_Share.getAccountId(this));
		msgReq.add("WangDianID", wdID);
		msgReq.add("AppType", "OA");
		msgReq.add("UserId", CommonMethod_Share.getUserId(this));
		getDnhList = new GetDnhList();
		getDnhList.execute(msgReq);
	}

	/**
	 * Only the search button is wired to this listener. An empty search box shows a toast and
	 * sends nothing.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_search) {
				if (TextUtils.isEmpty(CommonClass.getEditText(et_content))) {
					ShowDialog.showToast(DnhDaActivity.this, "请输入查询内容！");
				} else {
					initGetDnhList();
				}
			}
		}
	};

	class GetDnhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse msgResp = MyHttpReq.GetReturnMsg(params[0],
						DnhDaActivity.this);

				return msgResp;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse resp) {
			super.onPostExecute(resp);
			try {
				// The shared dialog is dismissed first, so it does not stay up on the null,
				// failure or success paths.
				progressDialog.dismiss();

				if (resp == null) {
					ShowDialog.showAlert(DnhDaActivity.this, "访问超时，请重试！");
					return;
				}
				// On success the message is not parsed here; the JSON string travels as an intent
				// extra for DnhListActivity to read.
				if (resp.success.equals("true")) {
					Intent intent = new Intent(DnhDaActivity.this,
							DnhListActivity.class);
					intent.putExtra("dnhlist", resp.message);
					intent.putExtra("tag", "搜索");
					DnhDaActivity.this.startActivity(intent);
				} else {
					ShowDialog.showToast(DnhDaActivity.this, resp.message);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Goes through the field, which initGetDnhList assigned to this task
						// before calling execute.
						getDnhList.cancel(true);
					}
				});
				progressDialog.setMsg("获取大农户列表中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class GetLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse msgResp = MyHttpReq.GetReturnMsg(params[0],
						DnhDaActivity.this);

				return msgResp;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse resp) {
			super.onPostExecute(resp);
			try {
				progressDialog.dismiss();
				// complete ends the refresh or load-more indicator for pull-driven reloads. It
				// runs before the null check, so a failed request also clears it.
				rslv.complete();
				if (resp == null) {
					ShowDialog.showAlert(DnhDaActivity.this, "访问超时，请重试！");
					return;
				}
				if (resp.success.equals("true")) {
					List<RetailerInfo> list = GsonUtil.GsonToList(resp.message,
							RetailerInfo.class);
					// An empty result shows the placeholder view and hides the list. Otherwise the
					// list is shown and its data replaced wholesale, so repeated loads never pile
					// up rows.
					if (list.size() == 0) {
						wnr.setVisibility(View.VISIBLE);
						rslv.setVisibility(View.GONE);
					} else {
						wnr.setVisibility(View.GONE);
						rslv.setVisibility(View.VISIBLE);
						lssInfoAdapter.resetData(GsonUtil.GsonToList(
								resp.message, RetailerInfo.class));
					}
				} else {
					ShowDialog.showToast(DnhDaActivity.this, resp.message);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						getLss.cancel(true);
					}
				});
				progressDialog.setMsg("获取零售商列表中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pull-to-refresh and load-more both refetch the full list with the current order; there is no
	 * paging.
	 */
	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		initData();
	}
}
