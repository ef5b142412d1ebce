/*
 * Sends free-text feedback from the user to the Feedback endpoint. The title bar's send button is
 * the only click source, and onClick reads the text and builds the request. AccountID comes from
 * the stored login response parsed into UserInfo, while UserID comes from the shared helper.
 * SendReq owns its own progress dialog for each run, posts on a background thread, closes the
 * screen on success, and otherwise shows the server's message.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

public class Yjfk extends ActivityBase implements View.OnClickListener {

	Button btn_add;
	EditText edt_yj;
	private Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.yjck);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		// 从公用文件中获取标题控件
		((TextView) findViewById(R.id.tv_title_show)).setText("意见反馈");
		// The button returned by the shared helper becomes the visible send action.
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("发送");
		btn_add.setVisibility(View.VISIBLE);

		// 获取变量
		initVariable();

		// 获取控件
		initView();

		// 设置监听
		initListener();

		// 加载数据
		initData();

	}

	private void initView() {
		edt_yj = (EditText) findViewById(R.id.yjfk_edt_yj);

	}

	private void initListener() {
		btn_add.setOnClickListener(this);
	}

	/**
	 * No view check is needed because this listener is only attached to btn_add. Only an exact
	 * empty string is rejected; untrimmed whitespace passes.
	 */
	@Override
	public void onClick(View v) {
		String yj = edt_yj.getText().toString();
		if ("".equals(yj)) {
			ShowDialog.showToast(this, "反馈的意见不能为空");
		} else {
			// The login response is stored as JSON under "Login_Resp" and parsed with Gson here to
			// read AccountID.
			UserInfo user = gson.fromJson(
					CommonMethod_Share.getFrShare(this, "Login_Resp"),
					UserInfo.class);
			MessageRequest req = new MessageRequest("Sys/Utility.asmx/Feedback");
			req.add("AccountID", user.AccountID);
			req.add("UserID", CommonMethod_Share.getUserId(this));
			req.add("Content", yj);

			// A fresh task is started on each tap and is not stored; its dialog reaches it through
			// SendReq.this.
			new SendReq().execute(req);
		}
	}

	private void initData() {

	}

	private void initVariable() {

	}

	class SendReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		/**
		 * The dialog is created in onPreExecute, so every send shows its own dialog rather than
		 * sharing one.
		 */
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception from the network call becomes null, which onPostExecute shows as a
				// timeout alert.
				return MyHttpReq.GetReturnMsg(params[0], Yjfk.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null)
					ShowDialog.showAlert(Yjfk.this, "访问超时！请重试！");
				else {
					if (result.success.equals("true")) {
						ShowDialog.showToast(Yjfk.this, "反馈成功,感谢您的宝贵意见");
						finish();
					}
					else
						ShowDialog.showAlert(Yjfk.this, result.message);
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Yjfk.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// cancel(true) makes AsyncTask call onCancelled instead of
								// onPostExecute, so no result dialog appears.
								SendReq.this.cancel(true);
							}
						});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
