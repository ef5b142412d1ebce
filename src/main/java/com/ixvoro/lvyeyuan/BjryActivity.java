/*
 * Edits one operator's details, which arrive as Intent extras and pre-fill the name, duty and
 * phone fields; the title bar's right button saves and the left one closes the page. Saving checks
 * the name and phone number, then sends the edited record as a JSON string to the SaveOperator
 * service. A separate button, after a confirmation dialog, asks the ResetPassword service to reset
 * the operator's password. Both requests run in AsyncTasks that share one LoadingDialog, and a
 * successful save returns RESULT_OK to the caller and closes the page.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import org.json.JSONObject;

/** 编辑人员 */
public class BjryActivity extends ActivityBase {
	private String operatorId;//人员ID
	private String name;//人员名称
	private String zw;//人员职务
	private String phone;//人员电话
	/**
	 * Password from the Intent, sent back unchanged on save unless a confirmed reset has first set
	 * it to 123456.
	 */
	private String czPassword;//密码
	private String wdID;//网点ID
	private EditText et_name;//姓名
	private EditText et_zw;//职务
	private EditText et_dh;//电话
	private Button btn_czmm;//重置密码按钮
	private TextView title;
	private Button btn_right;
	private Button btn_left;
	/**
	 * Holds the latest save task so the dialog's cancel listener can cancel it.
	 */
	XiuGaiRenYuan xiuGaiRenYuan;//修改人员
	/**
	 * Holds the latest reset task for the same cancel listener purpose.
	 */
	CZMM czmm;//重置密码请求
	Gson gson;
	/**
	 * One dialog is shared by both tasks; each task's onPreExecute replaces its cancel listener
	 * and message before showing it.
	 */
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the custom title layout is applied only after the
        // content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 加载标题
        setContentView(R.layout.activity_bjry);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title); // 加载自定义标题
        
        title = (TextView)findViewById(R.id.tv_title_show);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		title.setText("编辑人员");
		btn_right.setText("保存");
		
		btn_left.setOnClickListener(onClick);
		btn_right.setOnClickListener(onClick);
		
		initVariable();
		initView();
		initData();
	}
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	private void initView() {
		et_dh=(EditText)findViewById(R.id.et_bjry_dh);
		et_name=(EditText)findViewById(R.id.et_bjry_name);
		et_zw=(EditText)findViewById(R.id.et_bjry_zw);
		btn_czmm=(Button) findViewById(R.id.btn_bjry_czmm);
		
		//重置密码点击事件
		btn_czmm.setOnClickListener(onClick);
	}
	/**
	 * Reads the extras sent by the opening page; later edits stay in the EditTexts until initSave
	 * reads them back.
	 */
	private void initData() {
		Intent intent=getIntent();
		operatorId=intent.getStringExtra("operatorId");
		name=intent.getStringExtra("name");
		zw=intent.getStringExtra("zw");
		phone=intent.getStringExtra("phone");
		czPassword=intent.getStringExtra("password");
		wdID=intent.getStringExtra("wdID");
		et_name.setText(name);
		et_zw.setText(zw);
		et_dh.setText(phone);
	}
	/**
	 * The two title buttons and the reset button share this listener, which tells them apart by
	 * comparing the clicked view with each field.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_right) {
				initSave();
			}
			// 若返回则关闭本页
			if (v == btn_left) {
				finish();
			}
			if (v == btn_czmm) {//重置密码按钮
				//弹出提示框
				final MyAlertDialog md = new MyAlertDialog(BjryActivity.this);
				md.setTitle("重置密码");
				md.setMessage("确定要重置该账号的密码吗？");
				md.setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        md.dismiss();
                        // This runs only after the user confirms. The stored password becomes
                        // 123456, which a later save also sends, and then the reset request
                        // starts.
                        czPassword="123456";//重置密码
                        initCzmm();
                    }

                });
                md.setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        md.dismiss();
                    }
                });
                md.show();
                
			}
		}
	};
	//重置密码
	private void initCzmm() {
		// The request sends the signed-in user's ID and the operator's ID; CZMM shows the outcome.
		MessageRequest m = new MessageRequest("WLGZ/WLGZ.asmx/ResetPassword");
		m.add("AppType", "OA");
		m.add("UserID", CommonMethod_Share.getUserId(this));
		m.add("OpeartorId", operatorId);
		czmm=new CZMM();
		czmm.execute(m);
	}
	//保存修改
	protected void initSave() 
	{
		try 
		{
			// The checks run in order and stop at the first failure: an empty name, then an empty
			// phone, then the phone format.
			if(et_name.getText().toString().trim().equals("")||et_name.getText().toString() == null)
			{
				ShowDialog.showToast(this, "姓名不能为空！");
			}
			else if(et_dh.getText().toString().trim().equals("")||et_dh.getText().toString() == null)
			{
				ShowDialog.showToast(this, "请输入电话！");
			}
			else if (!isMobileNO(et_dh.getText().toString()))
			{
				ShowDialog.showToast(this, "电话格式错误，请检查后重新输入！");
			} 
			else 
			{
				
				// These locals shadow the fields of the same name and hold the edited text, so the
				// record sent reflects the inputs rather than the extras loaded in initData.
				String name = CommonClass.getEditText(et_name);
				String zw = CommonClass.getEditText(et_zw);
				String phone = CommonClass.getEditText(et_dh);
				JSONObject jsoninfo = new JSONObject();
				try 
				{
					// If filling the object fails, the error is printed and the request still goes
					// out with whichever keys were already set.
					jsoninfo.put("AccountID", CommonMethod_Share.getAccountId(this));//账户ID
					jsoninfo.put("WangDianID", wdID);//网点ID
					jsoninfo.put("ID", operatorId);//操作人ID，即人员ID
					jsoninfo.put("Name", name);//姓名
					jsoninfo.put("Duty", zw);//职务
					jsoninfo.put("Mobile", phone);//电话
					jsoninfo.put("Password", czPassword);//密码
					jsoninfo.put("IsManager", "0");//是否管理员
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				MessageRequest m = new MessageRequest("WLGZ/WLGZ.asmx/SaveOperator");
				m.add("AccountID", CommonMethod_Share.getAccountId(this));
				m.add("UserID", CommonMethod_Share.getUserId(this));
				// The value 0 marks this as an edit of the existing operator given by ID, not a
				// new one.
				m.add("IsAdd", "0");//是否新增运营人员
				m.add("jsonInfo", jsoninfo.toString());
				xiuGaiRenYuan = new XiuGaiRenYuan();
				xiuGaiRenYuan.execute(m);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Accepts exactly 11 digits starting with 1 then 3, 5, 7 or 8. For example, 13812345678
	 * passes, 14612345678 fails on its second digit, and 1381234567 fails on length.
	 */
	private boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;
		return mobiles.matches("[1][3578]\\d{9}");
	}
	class XiuGaiRenYuan extends AsyncTask<MessageRequest, Integer, MessageResponse> 
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				// Exceptions become null, which onPostExecute shows as a timeout alert.
				return MyHttpReq.GetReturnMsg(arg0[0], BjryActivity.this);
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
			super.onPostExecute(result);
			try
			{
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(BjryActivity.this, "访问超时，请重试！");
				} 
				else 
				{
					if (result.success.equals("true")) 
					{
						// RESULT_OK tells the opening activity that the operator changed before
						// this page closes.
						setResult(Activity.RESULT_OK);
						ShowDialog.showToast(BjryActivity.this, "修改成功");
						finish();
					} 
					else 
					{
						ShowDialog.showToast(BjryActivity.this, result.message);
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the dialog cancels this task; AsyncTask then calls
						// onCancelled instead of onPostExecute, so no result toast appears.
						xiuGaiRenYuan.cancel(true);
					}
				});
				progressDialog.setMsg("修改中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	class CZMM extends AsyncTask<MessageRequest, Integer, MessageResponse> 
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				return MyHttpReq.GetReturnMsg(arg0[0], BjryActivity.this);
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
			super.onPostExecute(result);
			try 
			{
				progressDialog.dismiss();
				if (result == null) 
				{
					ShowDialog.showAlert(BjryActivity.this, "访问超时，请重试！");
				} else 
				{
					if (result.success.equals("true")) 
					{
						// The message states 123456 directly; it is not read from the reply.
						ShowDialog.showToast(BjryActivity.this, "重置成功，重置之后的密码为：123456");
					} else 
					{
						ShowDialog.showToast(BjryActivity.this, result.message);
					}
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancels the reset task when the dialog is cancelled, so its result is
						// not shown.
						czmm.cancel(true);
					}
				});
				progressDialog.setMsg("重置中...");
				progressDialog.show();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
