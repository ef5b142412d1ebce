/*
 * Shows the group SMS messages that wait for audit and lets the user approve or reject each one.
 * One AsyncTask type, MsgTask, serves both calls. Built with list=true it fetches GetSmsAuditList
 * and refills the adapter. Built with list=false it posts AuditSms and, on success, starts a fresh
 * list fetch so the view reflects the server after the audit. The msgTask field points at the
 * newest task, and that is the task the loading dialog's cancel listener cancels.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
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
import com.ixvoro.lvyeyuan.message.T_FarmerSmsMain;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

/**
 * 短信审核：待审核的群发短信，点一条选择通过（发出）或驳回，审核后从列表中去掉。
 */
public class MsgSpActivity extends ActivityBase {

	private ListView lv_msg;
	private View wnr;
	private LoadingDialog progressDialog;
	private AAComAdapter<T_FarmerSmsMain> msgAdapter;
	MsgTask msgTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_msg_sp);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("短信审核");
		((Button) findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_title_exit).setVisibility(View.GONE);
		progressDialog = new LoadingDialog(this);
		initView();
		initData();
	}

	private void initView() {
		lv_msg = (ListView) findViewById(R.id.lv_msgsp);
		wnr = findViewById(R.id.view_msgsp);
		lv_msg.setEmptyView(wnr);
		msgAdapter = new AAComAdapter<T_FarmerSmsMain>(this, R.layout.msglist_item) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsMain item) {
				holder.setText(R.id.tv_msglist_item_content, item.SmsContent);
				holder.setText(R.id.tv_msglist_item_info, "发送人：" + item.SendUserName + "  网点：" + item.WangDianName
						+ "  接收人数：" + item.SendToUserCount + "人");
				holder.setText(R.id.tv_msglist_item_time, item.AddTime);
				holder.setText(R.id.tv_msglist_item_state, item.StateName);
			}
		};
		lv_msg.setAdapter(msgAdapter);
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Declared final so the dialog callbacks can still read the tapped row's ID after
				// this method returns.
				final T_FarmerSmsMain item = msgAdapter.getItem(position);
				// showTwoBtn：第一个按钮回调 Clickpos，第二个回调 Clickneg
				ShowDialog.showTwoBtn(MsgSpActivity.this, "短信审核", item.SmsContent + "\n接收人数：" + item.SendToUserCount + "人",
						"驳回", "通过", new ShowDialog.showTwoBtnfaec() {
							@Override
							public void Clickpos() {
								// Clickpos belongs to the first button, 驳回, so it sends State 2
								// (reject).
								audit(item.ID, "2");
							}

							@Override
							public void Clickneg() {
								// Clickneg is the second button, 通过, so it sends State 1
								// (approve).
								audit(item.ID, "1");
							}
						});
			}
		});
	}

	private void initData() {
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsAuditList");
		req.add("AccountID", CommonMethod_Share.getAccountId(this));
		req.add("UserID", CommonMethod_Share.getUserId(this));
		req.add("AppType", "OA");
		// list=true makes onPostExecute load the returned rows into the adapter instead of
		// treating the reply as an audit result.
		msgTask = new MsgTask(true);
		msgTask.execute(req);
	}

	/** State：1 通过，2 驳回 */
	private void audit(String id, String state) {
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/AuditSms");
		req.add("AccountID", CommonMethod_Share.getAccountId(this));
		req.add("UserID", CommonMethod_Share.getUserId(this));
		req.add("ID", id);
		req.add("State", state);
		// Replacing msgTask means a cancel from the loading dialog now targets this audit request.
		msgTask = new MsgTask(false);
		msgTask.execute(req);
	}

	/** 取列表（list 为 true）或审核一条，审核成功后重新取列表 */
	class MsgTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Set at construction and fixed for the task's life; it selects both the loading message
		 * and how a successful reply is used.
		 */
		private boolean list;

		MsgTask(boolean list) {
			this.list = list;
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], MsgSpActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// Checks run in order: a null result (caught exception) first, then any success
				// value other than "true", which shows the server text. Only a successful reply
				// reaches the list or audit branch. After an audit the message appears as a toast
				// and initData runs a new list task, so two tasks use the dialog one after the
				// other.
				if (result == null) {
					ShowDialog.showAlert(MsgSpActivity.this, "访问超时，请重试！");
				} else if (!result.success.equals("true")) {
					ShowDialog.showToast(MsgSpActivity.this, result.message);
				} else if (list) {
					msgAdapter.resetData(GsonUtil.GsonToList(result.message, T_FarmerSmsMain.class));
				} else {
					ShowDialog.showToast(MsgSpActivity.this, result.message);
					initData();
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
						msgTask.cancel(true);
					}
				});
				progressDialog.setMsg(list ? "正在获取待审核短信..." : "正在提交...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
