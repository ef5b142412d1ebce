/*
 * Shows a form for typing an exception reason and submits it as feedback tied to a route and
 * outlet. The route and outlet values arrive as Intent extras in initData. When the submit button
 * is tapped, initTj checks the text and builds a JSON string that also carries operator details
 * from shared storage. It then starts TjFkInfo, which shows the shared progressDialog, posts to
 * SaveFeedback on a background thread, and on success sets RESULT_OK and closes. progressDialog is
 * created in initVariable, so that call must come before any submit.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import org.json.JSONObject;

public class YiChangFanKuiActivity extends ActivityBase{

	private TextView title;
	private Button btn_left, btn_right;
	private RelativeLayout maintitle;
	private EditText et_ycyy;
	private Button btn_qx,btn_tj;
	private String LX_No;
	private String WangDianName;
	Gson gson;
	private String wdID;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and the custom title layout can
		// only be installed after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_yi_chang_fan_kui);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("异常反馈");
		// The right title button is left blank and gets no listener here, so tapping it does
		// nothing on this screen.
		btn_right.setText("");
		btn_left.setOnClickListener(onClick);

		// Any extra missing from the Intent is read as null, and JSONObject.put with a null value
		// leaves that key out of jsonInfo.
		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		et_ycyy = (EditText) findViewById(R.id.et_ycfk_yy);
		btn_qx = (Button) findViewById(R.id.btn_ycfk_qx);
		btn_tj = (Button) findViewById(R.id.btn_ycfk_tj);
		btn_qx.setOnClickListener(onClick);
		btn_tj.setOnClickListener(onClick);
	}

	private void initData() {
		Intent intent = getIntent();
		LX_No = intent.getStringExtra("LX_No");
		WangDianName = intent.getStringExtra("WangDianName");
		wdID = intent.getStringExtra("wdID");
	}

	/**
	 * One listener serves three buttons, told apart by identity. Cancel and back finish without
	 * setResult, so the caller receives RESULT_CANCELED.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_qx) {
				finish();
			}
			if (v == btn_tj) {
				initTj();
			}
			if(v== btn_left){
				finish();
			}
		}
	};

	protected void initTj() {
		// The text is trimmed first, so input made only of spaces counts as empty and triggers the
		// prompt toast instead of a request.
		String ycyy = et_ycyy.getText().toString().trim();
		if (!ycyy.equals("") && et_ycyy.getText().toString() != null) {
			String content = CommonClass.getEditText(et_ycyy);
			String addtime = CommonClass.getTime();
			JSONObject json = new JSONObject();
			// If any put throws, the exception is only printed, and the request still goes out
			// with whatever keys were already added.
			try {
				json.put("ID", "");
				json.put("Content", content);
				json.put("LX_No", LX_No);
				json.put("WangDianID", wdID);
				json.put("WangDianName", WangDianName);
				json.put("OperatorName ",
						CommonMethod_Share.getWangDianOperatorName(this));
				json.put("OperatorTel ",
						CommonMethod_Share.getWangDianOperatorPhone(this));
				json.put("AddTime", addtime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The outlet id is sent twice: once inside jsonInfo and once as a separate WangDianID
			// parameter.
			MessageRequest req = new MessageRequest(
					"WLGZ/WLGZ.asmx/SaveFeedback");
			req.add("AccountID", CommonMethod_Share.getAccountId(this));
			req.add("UserID", CommonMethod_Share.getUserId(this));
			req.add("jsonInfo", json.toString());
			req.add("WangDianID", wdID);
			req.add("AppType", "OA");
			// The task is kept in a field so the dialog's cancel listener can reach it. Each tap
			// overwrites the field, so cancelling affects only the latest task.
			tjFkInfo = new TjFkInfo();
			tjFkInfo.execute(req);
		} else {
			ShowDialog.showToast(this, "请输入异常原因！");
		}

	}

	TjFkInfo tjFkInfo;

	class TjFkInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0],
						YiChangFanKuiActivity.this);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);

			try {
				progressDialog.dismiss();
				if (result == null)
					ShowDialog.showAlert(YiChangFanKuiActivity.this, "访问超时，请重试！");
				else {
					if (result.success.equals("true")) {
						setResult(RESULT_OK);
						ShowDialog.showToast(YiChangFanKuiActivity.this, "提交成功");
						finish();
					} else {
						ShowDialog.showToast(YiChangFanKuiActivity.this,
								result.message);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								tjFkInfo.cancel(true);

							}
						});
				progressDialog.setMsg("提交中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
