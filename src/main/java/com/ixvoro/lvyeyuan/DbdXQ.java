/*
 * An activity that shows the detail of one record, whose ID arrives as the "dbdID" intent extra.
 * onCreate builds the views, reads the ID and calls initData, which posts account, role, user and
 * MainID to "K3/CkSk.asmx/DbdInfo" through the inner AsyncTask. The task shows a cancellable
 * loading dialog, runs the HTTP call off the main thread, then fills the header text views, the
 * remark row and the product list from the parsed DbdInfo. initView must run before initData
 * because the task's result is written into the fields initView sets.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.DbdInfo;
import com.ixvoro.lvyeyuan.message.DbdProductInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

public class DbdXQ extends ActivityBase {


	/**
	 * Holds the product rows of the loaded record; it stays empty until a successful response
	 * passes ProductList to resetData.
	 */
	private AAComAdapter<DbdProductInfo> adapter;
	private ZdyListView main_list;
	private TextView tv_dcck;
	private TextView tv_drck;
	private TextView tv_time;
	private LinearLayout lin_bz;
	private TextView tv_bz;
	/**
	 * getStringExtra returns null when the extra is absent, so this value can end up null even
	 * though it starts as an empty string.
	 */
	private String dbdID="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView or Android throws; the custom
		// title layout can only be applied after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.dbd_xq);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("区片调拨详情");
		CommonMethod_1.initTitle(this);
		initView();
		// The ID is read before initData because initData sends it as MainID.
		dbdID=getIntent().getStringExtra("dbdID");
		initData();
	}

	private void initView() {
		tv_dcck = (TextView) findViewById(R.id.tv_dcck);
		tv_drck = (TextView) findViewById(R.id.tv_drck);
		tv_time = (TextView) findViewById(R.id.tv_time);
		lin_bz= (LinearLayout) findViewById(R.id.lin_bz);
		main_list = (ZdyListView) findViewById(R.id.main_list);
		tv_bz= (TextView) findViewById(R.id.tv_bz);
		// Each row uses dbd_add_item and shows the product name and count.
		adapter = new AAComAdapter<DbdProductInfo>(myActivity, R.layout.dbd_add_item) {
			@Override
			public void convert(AAViewHolder holder, DbdProductInfo t) {
				// only the first row shows the header
				if(holder.getPosition()==0){
					holder.getRela(R.id.rel_head).setVisibility(View.VISIBLE);
				}else{
					holder.getRela(R.id.rel_head).setVisibility(View.GONE);
				}
				holder.setText(R.id.tv_name, t.ProductName);
				holder.setText(R.id.tv_sl, t.Count);
			}
		};
		main_list.setAdapter(adapter);
	}

	public void initData() {
		// The account ID comes from the login response saved as JSON under "Login_Resp".
		UserInfo userInfo = GsonUtil.GsonToBean(
				CommonMethod_Share.getFrShare(this, "Login_Resp"),
				UserInfo.class);
		MessageRequest request = new MessageRequest(
				"K3/CkSk.asmx/DbdInfo");
		request.add("AccountID", userInfo.AccountID);
		request.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
		request.add("UserID", CommonMethod_Share.getUserId(this));
		request.add("MainID", dbdID);
		// A new task is created on every call because an AsyncTask instance can execute only once.
		new DyddReq1().execute(request);
	}

	class DyddReq1 extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			// Any exception, including a network failure, becomes a null result, which
			// onPostExecute reports as a timeout alert.
			try {
				return MyHttpReq
						.GetReturnMsg(arg0[0], DbdXQ.this);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse loginResult) {
			try {
				// The dialog is dismissed first so it closes whatever the outcome.
				progressDialog.dismiss();
				if (loginResult == null) {
					ShowDialog.showAlert(
							DbdXQ.this,
							"访问超时！请重试！");
				} else {
					// success is compared as the string "true"; otherwise message holds the
					// server's text and is shown unchanged.
					if (loginResult.success.equals("true")) {
						DbdInfo dbdInfo=GsonUtil.GsonToBean(loginResult.message, DbdInfo.class);
						// Empty or null fields are shown as "" so the views never display the word
						// null.
						tv_time.setText(TextUtils.isEmpty(dbdInfo.AddDate)?"":dbdInfo.AddDate);
						tv_dcck.setText(TextUtils.isEmpty(dbdInfo.OutStockName)?"":dbdInfo.OutStockName);
						tv_drck.setText(TextUtils.isEmpty(dbdInfo.InStockName)?"":dbdInfo.InStockName);
						// With no remark the whole remark row is hidden rather than shown blank.
						if(TextUtils.isEmpty(dbdInfo.Remark)){
							lin_bz.setVisibility(View.GONE);
						}else{
							lin_bz.setVisibility(View.VISIBLE);
							tv_bz.setText(TextUtils.isEmpty(dbdInfo.Remark)?"":dbdInfo.Remark);
						}
						adapter.resetData(dbdInfo.ProductList);
					} else {
						ShowDialog.showAlert(
								DbdXQ.this,
								loginResult.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(
						DbdXQ.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task; a cancelled AsyncTask calls
						// onCancelled instead of onPostExecute, so the views are left unchanged.
						DyddReq1.this.cancel(true);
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
