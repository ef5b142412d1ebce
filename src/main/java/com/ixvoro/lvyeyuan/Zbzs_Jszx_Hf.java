/*
 * Screen for replying to a question: the user enters a diagnosis, an optional remark and a phone
 * number, and ticks whether the reply is public. Tapping the title button checks the phone and
 * diagnosis fields, then runs a background task. The task builds a QSInfo from those fields, the
 * stored login response and the intent's "id" and "answer" extras, and posts it as JSON. A loading
 * dialog shows while the task runs; on success a confirm dialog closes the screen, otherwise an
 * alert shows the error.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QSInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Zbzs_Jszx_Hf extends ActivityBase implements View.OnClickListener{
	Button btn_save;
	private CheckBox cb_fb;
	private EditText et_jsjy,et_zdjg,et_lxdh;
	
	private Gson gson;
	private LoadingDialog progressDialog;	
	/**
	 * Kept as a field so the loading dialog's cancel listener can reach the running task; each
	 * submit replaces it.
	 */
	SubmitAnswerTask submitTask;//发表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView or Android throws;
		// setFeatureInt afterwards installs the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_jszx_hf);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		((TextView) this.findViewById(R.id.tv_title_show)).setText("回复");
		btn_save=CommonMethod_1.initButtonTitle(this);
		btn_save.setText("提交");
		// Order matters: initVariable creates the loading dialog the task uses, and initView must
		// find the views before initData fills the phone field.
		initVariable();
		initView();
		initListener();
		initData();
		
	}
	private void initVariable() {
		gson=new Gson();
        progressDialog = new LoadingDialog(this);		
	}
	private void initView() {
		cb_fb=(CheckBox) findViewById(R.id.cb_fb);
		et_jsjy=(EditText) findViewById(R.id.et_jsjy);
		et_zdjg=(EditText) findViewById(R.id.et_zdjg);
		et_lxdh=(EditText) findViewById(R.id.et_lxdh);
	}
	
	private void initListener() {
		btn_save.setOnClickListener(this);
	}	
	private void initData() {
		// Prefills the phone field with the stored login name, so the user can often submit
		// without typing it.
		et_lxdh.setText(CommonMethod_Share.getLoginName(this));
	}

	@Override
	public void onClick(View v)
	{
		if (v == btn_save)
		{
			uploadData();
		}
	}
	
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
	SpinnerAdapter spinnerAdapter;

	

	private void uploadData()
	{
		// The phone field is checked first, then the diagnosis, and only the first empty field is
		// reported; the remark may be empty.
		if ((CommonMethod_1.getStrFrEdit(et_lxdh).equals("")))
		{
			ShowDialog.showToast(this, "联系电话不能为空");
		}
		else if ((CommonMethod_1.getStrFrEdit(et_zdjg).equals("")))
		{
			ShowDialog.showToast(this, "诊断结果不能为空");
		}
		else
		{
			submitTask = new SubmitAnswerTask();
			submitTask.execute();
		}
	}

	class SubmitAnswerTask extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			// The stored login response supplies the account id and display name sent with the
			// answer.
			UserInfo user =gson.fromJson(CommonMethod_Share.getFrShare(Zbzs_Jszx_Hf.this, "Login_Resp"), UserInfo.class);
			MessageRequest request;
			QSInfo qs=new QSInfo();
			// "answer" == "1" fills the first answer, otherwise the second one
			if(getIntent().getStringExtra("answer").equals("1")){
				request = new MessageRequest("ZBZS/QA.asmx/SaveAnswer");
				request.add("userid", CommonMethod_Share.getUserId(Zbzs_Jszx_Hf.this));
				request.add("accountid", user.AccountID);
				qs.ID=getIntent().getStringExtra("id");
				qs.Answer=CommonMethod_1.getStrFrEdit(et_zdjg);
				qs.AnswerUserName=user.FName;
				qs.AnswerUserId=CommonMethod_Share.getUserId(Zbzs_Jszx_Hf.this);
				qs.AnswerRemark=CommonMethod_1.getStrFrEdit(et_jsjy);
				qs.AnswerUserTel=CommonMethod_1.getStrFrEdit(et_lxdh);

			}
			else {
				// Any "answer" value other than "1" lands here and fills the second set of answer
				// fields; the question id is set the same way in both branches.
				request = new MessageRequest("ZBZS/QA.asmx/SaveAnswer2");
				request.add("userid", CommonMethod_Share.getUserId(Zbzs_Jszx_Hf.this));
				request.add("accountid", user.AccountID);
				qs.ID=getIntent().getStringExtra("id");
				qs.Answer2=CommonMethod_1.getStrFrEdit(et_zdjg);
				qs.AnswerUserId2=CommonMethod_Share.getUserId(Zbzs_Jszx_Hf.this);
				qs.AnswerRemark2=CommonMethod_1.getStrFrEdit(et_jsjy);
				qs.AnswerUserName2=user.FName;
				qs.AnswerUserTel2=CommonMethod_1.getStrFrEdit(et_lxdh);
			}
			// The checkbox maps to "1" when ticked and "0" when not.
			if(cb_fb.isChecked())
				qs.IsPub="1";
			else
				qs.IsPub="0";
			
			
			// The whole QSInfo goes as one JSON string in the jsonInfo parameter; by default Gson
			// leaves out null fields, so only the chosen answer slot is sent.
			request.add("jsonInfo", gson.toJson(qs));

			try
			{
				return MyHttpReq.GetReturnMsg(request, Zbzs_Jszx_Hf.this);
			}
			catch (Exception e)
			{
				// Any failure during the request becomes null, which onPostExecute reports as a
				// timeout.
				return null;
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse result)
		{
			try
			{		
				// The dialog is dismissed before the result is checked, so it closes on every
				// outcome; errors in this handler are only printed.
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(Zbzs_Jszx_Hf.this,
							"访问超时！请重试！");
				}
				else
				{
					// The server's success flag is compared as the string "true"; anything else
					// shows the server message.
					if (result.success.equals("true"))
					{
						final MyAlertDialog mad = new MyAlertDialog(Zbzs_Jszx_Hf.this);
						mad.setMessage("回复成功");
						mad.setPositiveButton("确定", new View.OnClickListener()
						{							
							@Override
							public void onClick(View arg)
							{
								// Finishes this screen, then asks ScreenManager to remove the
								// activity named Zbzs_Zxjl_detail before closing the dialog.
								Zbzs_Jszx_Hf.this.finish();								
		    						ScreenManager.getScreenManager().deleteUpActivity("Zbzs_Zxjl_detail");
								mad.dismiss();
							}
						});
						mad.show();
						
					}
					else
					{
						ShowDialog.showAlert(Zbzs_Jszx_Hf.this, result.message);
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
			try
			{	
				// Cancelling the loading dialog cancels the task with interruption; AsyncTask then
				// calls onCancelled instead of onPostExecute, so no result dialog appears.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface dialog)
					{
						submitTask.cancel(true);
					}
				});
				progressDialog.setMsg("正在提交数据...");
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
