/*
 * Loads and lists the current account's Dbd records, each row showing an outgoing stock name, an
 * incoming stock name and an add date. onCreate builds the title bar, the adapter and the
 * listeners, then initData posts a DbdList request through DyddReq1. DyddReq1 runs the call off
 * the UI thread and, on success, replaces the adapter's rows with the parsed DbdInfo list. Tapping
 * a row opens DbdXQ with that record's ID. The title button opens DbdAdd for a result, and the
 * list reloads only when DbdAdd reports RESULT_OK.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.DbdInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.TipsView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import java.util.List;

public class Dbd extends ActivityBase implements OnClickListener{
	/** 新建 */
	private Button			  btn_add;
	private ListView		  main_list;
	private TipsView		  tipsview;
	private AAComAdapter<DbdInfo> adapter;
	List<PrintCkdInfo>        lsdata1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// only works after the content view exists, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dbd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.title);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title_show);
		tv_title.setText("区片调拨");

		// initView must run before initListener, because the listeners are attached to views that
		// initView looks up.
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("新建");
		initView();
		initListener();
		initData();
	}

	private void initView() {
		
		main_list = (ListView) findViewById(R.id.main_list);
		tipsview = (TipsView) findViewById(R.id.tipsview);
		// The list shows tipsview whenever the adapter holds zero rows, including before the first
		// response arrives.
		main_list.setEmptyView(tipsview);
		adapter = new AAComAdapter<DbdInfo>(Dbd.this, R.layout.dbd_item) {
			@Override
			public void convert(AAViewHolder holder, DbdInfo _info) {
				holder.setText(R.id.tv_ksname, _info.OutStockName);
				holder.setText(R.id.tv_jsname, _info.InStockName);
				holder.setText(R.id.tv_time, _info. AddDate);
			}
		};
		main_list.setAdapter(adapter);
	}

	private void initListener() {
		btn_add.setOnClickListener(this);
		main_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Dbd.this, DbdXQ.class);
				// The position indexes the adapter's current data, so the ID always belongs to the
				// row that was tapped.
				intent.putExtra("dbdID", adapter.getItem(position).ID);
				startActivity(intent);
			}
		});

	}

	public void initData() {
		// Login data is read back from the JSON stored under "Login_Resp" and parsed each time a
		// request is built.
		UserInfo info = (UserInfo) GsonUtil.GsonToBean(CommonMethod_Share.getFrShare(this,"Login_Resp"), UserInfo.class);
		
		MessageRequest req = new MessageRequest("K3/CkSk.asmx/DbdList");
		req.add("AccountID", info.AccountID);
		req.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
		req.add("UserID", CommonMethod_Share.getUserId(this));
		req.add("IsSubmit", "1");
		DyddReq1 task = new DyddReq1();
		// The request returns immediately, and the rows are filled later in DyddReq1.onPostExecute
		// on the UI thread.
		task.execute(req);

	}

	
	@Override
	public void onClick(View v) {
		if (v == btn_add) {
			Intent intent = new Intent(this, DbdAdd.class);
			// Request code 1001 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 1001);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DbdAdd sets RESULT_OK only after a successful save, so backing out of it without saving
		// leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				initData();
			}
		}
	}
	class DyddReq1 extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse ret = null;
			try {
				// Any exception becomes a null result, which onPostExecute reports as a timeout
				// alert.
				ret = MyHttpReq.GetReturnMsg(params[0], Dbd.this);
			} catch (Exception e) {
				ret = null;
			}
			return ret;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse ret) {
			try {
				// The loading dialog is dismissed first so that it closes on every branch below.
				progressDialog.dismiss();
				if (ret == null) {
					ShowDialog.showAlert(Dbd.this, "访问超时！请重试！");
					return;
				}
				// success is compared as the string "true". On success, message holds a JSON array
				// of DbdInfo; otherwise it holds error text that is shown to the user.
				if (ret.success.equals("true")) {
					List<DbdInfo> list = GsonUtil.GsonToList(ret.message, DbdInfo.class);
					adapter.resetData(list);
				} else {
					ShowDialog.showAlert(Dbd.this, ret.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				this.progressDialog = new LoadingDialog(Dbd.this);
				// Cancelling the loading dialog cancels the task, and AsyncTask then calls
				// onCancelled instead of onPostExecute, so the list is not updated.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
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
