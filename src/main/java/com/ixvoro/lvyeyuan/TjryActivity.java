/*
 * Collects a new staff member's name, phone, password and optional duty, checks them, and posts
 * them to the SaveOperator service on a background task. onCreate installs the custom title bar
 * and sends both title buttons to one listener. The save button runs initSave, which builds a JSON
 * record and starts AddRenYuan. That task shows the loading dialog before the request and
 * dismisses it afterwards; on success it sets RESULT_OK and closes the screen.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class TjryActivity extends ActivityBase

{
	private TextView title;
	private Button btn_left;
	private Button btn_right;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_mm;
	private EditText et_zw;
	/**
	 * Outlet id taken from the launching intent's "wdID" extra; it is sent as WangDianID and is
	 * null if the extra is absent.
	 */
	private String wdID;
	Gson gson;
	private LoadingDialog progressDialog;
	/**
	 * Holds the running save task so the dialog's cancel listener can reach it; each save replaces
	 * it.
	 */
	AddRenYuan addRenYuan;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and the title layout is
		// installed only after the content view, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//声明使用自定义标题 
		this.setContentView(R.layout.activity_tjry);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("添加人员");
		btn_right.setText("保存");
		btn_left.setOnClickListener(onClick);
		btn_right.setOnClickListener(onClick);
		// initVariable creates the loading dialog the save task shows, and initView reads wdID;
		// both must be done before a save can run.
		initVariable();
		initView();

	}

	OnClickListener onClick = new OnClickListener()
	{
		public void onClick(View v)
		{

			if (v == btn_left)
			{
				finish();
			}
			if (v == btn_right)
			{
				//保存
				initSave();
			}

		}
	};

	private void initVariable()
	{
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView()
	{
		et_name = (EditText) findViewById(R.id.et_tjry_name);
		et_phone = (EditText) findViewById(R.id.et_tjry_phone);
		et_mm = (EditText) findViewById(R.id.et_tjry_mm);
		et_zw = (EditText) findViewById(R.id.et_tjry_zw);
		wdID = getIntent().getStringExtra("wdID");

	}

	/**
	 * Checks name, phone presence, phone format and password in that order and stops at the first
	 * failure with a toast; duty is optional. Example: a name of "  " trims to "", so only the
	 * empty-name toast appears and no request is sent.
	 */
	protected void initSave()
	{

		try
		{
			if (et_name.getText().toString().trim().equals("") || et_name.getText().toString() == null)
			{
				ShowDialog.showToast(TjryActivity.this, "姓名不能为空！");
			}
			else if (et_phone.getText().toString().trim().equals("") || et_phone.getText().toString() == null)
			{
				ShowDialog.showToast(TjryActivity.this, "请输入电话！");
			}
			else if (!CommonClass.isMobileNO(et_phone.getText().toString()))
			{
				ShowDialog.showToast(TjryActivity.this, "电话格式错误，请检查后重新输入！");
			}
			else if (et_mm.getText().toString().trim().equals("") || et_mm.getText().toString() == null)
			{
				ShowDialog.showToast(TjryActivity.this, "密码不能为空！");
			}
			else
			{
				String name = CommonClass.getEditText(et_name);
				String zw = CommonClass.getEditText(et_zw);
				String phone = CommonClass.getEditText(et_phone);
				String mm = CommonClass.getEditText(et_mm);
				JSONObject jo = new JSONObject();
				try
				{
					jo.put("AccountID", CommonMethod_Share.getAccountId(this));
					jo.put("WangDianID", wdID);
					// Every record added here has an empty ID and IsManager "0".
					jo.put("ID", "");
					jo.put("Name", name);
					jo.put("Duty", zw);
					jo.put("Mobile", phone);
					jo.put("Password", mm);
					jo.put("IsManager", "0");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SaveOperator");
				request.add("AccountID", CommonMethod_Share.getAccountId(this));
				request.add("UserID", CommonMethod_Share.getUserId(this));
				request.add("IsAdd", "1");
				// The whole person record goes as one JSON string in jsonInfo, with the account
				// and user ids also sent as separate fields.
				request.add("jsonInfo", jo.toString());
				addRenYuan = new AddRenYuan();
				addRenYuan.execute(request);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	class AddRenYuan extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		/**
		 * Any exception from the request becomes a null result, which onPostExecute reports as a
		 * timeout.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			MessageResponse message = null;
			MessageRequest request = params[0];
			try
			{
				message = MyHttpReq.GetReturnMsg(request, TjryActivity.this);
				return message;
			}
			catch (Exception e)
			{
				return null;
			}

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			// Three outcomes: null shows the timeout alert, success "true" sets RESULT_OK and
			// finishes, anything else shows a failure toast and keeps the form filled.
			super.onPostExecute(result);
			try
			{
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(TjryActivity.this, "访问超时，请重试！");

				}
				else if (result.success.equals("true"))
				{
					setResult(RESULT_OK);
					ShowDialog.showToast(TjryActivity.this, "添加成功");
					finish();
				}
				else
				{
					ShowDialog.showToast(TjryActivity.this, "添加失败，请重试！");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// Cancelling the dialog cancels the task through the addRenYuan field; under
				// AsyncTask rules onPostExecute then does not run.
				progressDialog.setOnCancelListener(new OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						addRenYuan.cancel(true);
					}
				});
				progressDialog.setMsg("添加中...");
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
