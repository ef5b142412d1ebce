/*
 * Lists the group SMS messages already sent for one outlet, or for all of the user's outlets when
 * no wdID is given. It posts a GetSmsList_WD request on a background task and fills the adapter
 * with the parsed T_FarmerSmsMain rows. onCreate sets up the title bar, creates the loading
 * dialog, builds the list and only then fires the request, because the task's callbacks use both
 * the dialog and the adapter. Tapping a row opens QfMsgXqActivity with that row as JSON, and the
 * title-bar button opens QfMsgActivity with the same tag and wdID.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerSmsMain;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

/**
 * 群发短信列表：网点（wdID，没有时为用户的全部网点）已发的短信，点开看接收人，新建打开 QfMsgActivity。
 * QfMsgActivity 发送成功后以 CLEAR_TOP 带 wdID 重新打开本界面。
 */
public class MsgListActivity extends ActivityBase {

	private ListView lv_msg;
	private View wnr;
	/**
	 * Both are read from the launching intent and become null when the extra is absent. tag then
	 * falls back to the default title, while wdID is passed on unchanged to the request and to
	 * QfMsgActivity.
	 */
	private String wdID = "", tag = "";
	private LoadingDialog progressDialog;
	private AAComAdapter<T_FarmerSmsMain> msgAdapter;
	/**
	 * Holds the running task so that the loading dialog's cancel listener can reach it.
	 */
	GetMsgList getMsgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_msg_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		wdID = getIntent().getStringExtra("wdID");
		tag = getIntent().getStringExtra("tag");
		if (TextUtils.isEmpty(tag)) {
			tag = "群发短信";
		}
		((TextView) findViewById(R.id.tv_title_show)).setText(tag);
		((Button) findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_new = (Button) findViewById(R.id.btn_title_exit);
		btn_new.setText("新建");
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MsgListActivity.this, QfMsgActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("wdID", wdID);
				startActivity(intent);
			}
		});
		progressDialog = new LoadingDialog(this);
		initView();
		initData();
	}

	private void initView() {
		lv_msg = (ListView) findViewById(R.id.lv_msglist);
		wnr = findViewById(R.id.view_msglist);
		// The empty view shows whenever the adapter has no rows, including before the first
		// response arrives.
		lv_msg.setEmptyView(wnr);
		msgAdapter = new AAComAdapter<T_FarmerSmsMain>(this, R.layout.msglist_item) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsMain item) {
				holder.setText(R.id.tv_msglist_item_content, item.SmsContent);
				holder.setText(R.id.tv_msglist_item_info, "发送人：" + item.SendUserName + "  接收人数：" + item.SendToUserCount + "人");
				holder.setText(R.id.tv_msglist_item_time, item.AddTime);
				holder.setText(R.id.tv_msglist_item_state, item.StateName);
			}
		};
		lv_msg.setAdapter(msgAdapter);
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 接收人名单
				Intent intent = new Intent(MsgListActivity.this, QfMsgXqActivity.class);
				// The row is looked up by position in the adapter, so it matches what the list
				// currently shows.
				intent.putExtra("txlList", GsonUtil.GsonString(msgAdapter.getItem(position)));
				startActivity(intent);
			}
		});
	}

	private void initData() {
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsList_WD");
		req.add("AccountID", CommonMethod_Share.getAccountId(this));
		req.add("UserID", CommonMethod_Share.getUserId(this));
		req.add("WangDianID", wdID);
		req.add("AppType", "OA");
		getMsgList = new GetMsgList();
		getMsgList.execute(req);
	}

	class GetMsgList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], MsgListActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// A null result means doInBackground caught an exception, so the user is asked to
				// retry. When success is "true", message carries the JSON list that replaces the
				// adapter's rows; otherwise it carries the server's error text, shown as a toast.
				if (result == null) {
					ShowDialog.showAlert(MsgListActivity.this, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					msgAdapter.resetData(GsonUtil.GsonToList(result.message, T_FarmerSmsMain.class));
				} else {
					ShowDialog.showToast(MsgListActivity.this, result.message);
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
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task, and AsyncTask then skips
						// onPostExecute, so the list keeps its previous contents.
						getMsgList.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取短信列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
