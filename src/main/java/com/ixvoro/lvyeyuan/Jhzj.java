/*
 * Entry screen for the daily plan. Each of its two buttons fetches the plan of type "1" (morning
 * plan) or "2" (evening summary) together with the user's product list, then opens Zjh or Wzj.
 * getPlan builds both requests from the stored login info, and MTplan sends them one after the
 * other in the background. The plan reply is required; the product reply is optional and is passed
 * on only when it succeeded.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

/**
 * 每日一转：取当天的计划和常用产品，打开早计划或晚总结（extra PlanInfo、CpInfo 为 JSON）
 */
public class Jhzj extends ActivityBase implements View.OnClickListener {

	/** 早计划 */
	public static final String TYPE_ZJH = "1";
	/** 晚总结 */
	public static final String TYPE_WZJ = "2";

	private Button btn_zjh, btn_wzj;
	private TextView tv_date;
	private LoadingDialog progressDialog;
	Gson gson;
	/**
	 * Kept so the loading dialog's cancel listener can cancel the running task; each button press
	 * creates a new one.
	 */
	MTplan mTplan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jhzj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("每日一转");
		CommonMethod_1.initTitle(this);

		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		btn_zjh = (Button) findViewById(R.id.btn_zjh);
		btn_wzj = (Button) findViewById(R.id.btn_wzj);
		btn_zjh.setOnClickListener(this);
		btn_wzj.setOnClickListener(this);
		// Shows today's date with its weekday, as produced by AAADateUtil.
		tv_date.setText(AAADateUtil.getWeekTime(AAADateUtil.getDate()));
	}

	@Override
	public void onClick(View v) {
		if (v == btn_zjh) {
			getPlan(TYPE_ZJH);
		}
		if (v == btn_wzj) {
			getPlan(TYPE_WZJ);
		}
	}

	// 每次打开都重新取计划，显示最近保存的内容
	private void getPlan(String type) {
		// Login_Resp supplies the account and department ids sent with the plan request.
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest planReq = new MessageRequest("Plan/PlanInfo.asmx/GetPlanInfo");
		planReq.add("userid", CommonMethod_Share.getUserId(this));
		planReq.add("accountid", userInfo.AccountID);
		planReq.add("fdepartmentid", userInfo.FDepartmentID);
		planReq.add("type", type);
		MessageRequest cpReq = new MessageRequest("Product/Product.asmx/UserProductList");
		cpReq.add("userid", CommonMethod_Share.getUserId(this));
		cpReq.add("accountid", userInfo.AccountID);
		mTplan = new MTplan(type);
		// The order matters: doInBackground reads params[0] as the plan request and params[1] as
		// the product request.
		mTplan.execute(planReq, cpReq);
	}

	/** 先取计划，再取关键产品（用户的常用产品） */
	class MTplan extends AsyncTask<MessageRequest, Integer, MessageResponse[]> {

		private String type;

		MTplan(String type) {
			this.type = type;
		}

		@Override
		protected MessageResponse[] doInBackground(MessageRequest... params) {
			try {
				// Calls run one after the other; if either throws, the whole result is null, and
				// the plan is then reported as a timeout even if it arrived.
				MessageResponse plan = MyHttpReq.GetReturnMsg(params[0], Jhzj.this);
				MessageResponse cp = MyHttpReq.GetReturnMsg(params[1], Jhzj.this);
				return new MessageResponse[] { plan, cp };
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse[] result) {
			try {
				progressDialog.dismiss();
				// A null result or a missing plan counts as a timeout. A plan reply whose success
				// is not "true" shows the server's message instead of opening a screen.
				if (result == null || result[0] == null) {
					ShowDialog.showAlert(Jhzj.this, "访问超时！请重试！");
				} else if (!result[0].success.equals("true")) {
					ShowDialog.showAlert(Jhzj.this, result[0].message);
				} else {
					// TYPE_ZJH opens Zjh, and any other type opens Wzj; PlanInfo carries the plan
					// JSON as received.
					Intent intent = new Intent(Jhzj.this, type.equals(TYPE_ZJH) ? Zjh.class : Wzj.class);
					intent.putExtra("PlanInfo", result[0].message);
					// Without a successful product reply, the target screen gets no CpInfo extra.
					if (result[1] != null && result[1].success.equals("true")) {
						intent.putExtra("CpInfo", result[1].message);
					}
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTplan.cancel(true);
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
