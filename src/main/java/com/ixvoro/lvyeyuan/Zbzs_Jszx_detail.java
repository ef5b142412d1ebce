/*
 * Shows one technical consultation record. It reads the logged-in user and the selected question
 * from JSON, asks the ZBZS/QA GetInfo service for the full record in a background task, and fills
 * the screen from the first record returned. That record supplies the question, up to two
 * diagnosis blocks, the state and an image carousel. The reply button in the title bar starts
 * hidden and is shown only when no second diagnosis exists and the logged-in expert manages the
 * question's crop. The record's ID and an answer number, chosen by whether a first diagnosis
 * exists, are kept in fields and passed to the reply screen when that button is clicked.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QSInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

/**
 * 
 *	ZBZS - 技术咨询 - 咨询详情
 */
public class Zbzs_Jszx_detail extends ActivityBase {
	private Gson gson;
	private LoadingDialog progressDialog;
	private TextView tv_fbrq,tv_lx,tv_tjr,tv_xgms,tv_lxdh,
	tv_zdjg,tv_jsjy,tv_zdr,tv_lxdh2,tv_zdrq,
	tv_state,tv_zdjg2,tv_jsjy2,tv_zdr2,tv_lxdh3,tv_zdrq2;
	private LinearLayout line_zdxx1,line_zdxx2;
	private ViewFlow viewFlow;
	Button btn_hf;
	/**
	 * Expert grade of the logged-in user, set in initData; a non-empty value is the first gate for
	 * showing the reply button.
	 */
	private String expertGrade;
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Answer number sent to the reply screen: stays "1" unless setValues finds a first diagnosis,
	 * then becomes "2".
	 */
	private String ansewer="1";
	/**
	 * ID of the loaded record, empty until the server reply arrives, so a reply click before then
	 * sends the empty string.
	 */
	private String id="";
	/**
	 * Non-empty image paths taken from the record and shown by the carousel.
	 */
	private List<String> lsImgPath = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_zxjl_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView titleShow = (TextView) findViewById(R.id.tv_title_show);
		titleShow.setText("咨询详情");

		btn_hf = CommonMethod_1.initButtonTitle(Zbzs_Jszx_detail.this);
		btn_hf.setText("回复");
		// Kept hidden until setValues decides the logged-in user may answer this question.
		btn_hf.setVisibility(View.INVISIBLE);
		btn_hf.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Zbzs_Jszx_detail.this,Zbzs_Jszx_Hf.class); 
				intent.putExtra("id", id);
				intent.putExtra("answer", ansewer);
				startActivity(intent);
			}
		});

		
		// initVariable must run before initData, which parses with gson, and initView must run
		// before the reply arrives, since setValues writes into the looked-up views.
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		line_zdxx1 = (LinearLayout)findViewById(R.id.line_zdxx1);
		line_zdxx2 = (LinearLayout)findViewById(R.id.line_zdxx2);
		tv_lx = (TextView)findViewById(R.id.tv_lx);
		tv_xgms = (TextView)findViewById(R.id.tv_xgms);
		tv_tjr = (TextView)findViewById(R.id.tv_tjr);
		tv_lxdh = (TextView)findViewById(R.id.tv_lxdh);
		tv_fbrq = (TextView)findViewById(R.id.tv_fbrq);
		tv_zdjg = (TextView)findViewById(R.id.tv_zdjg);
		tv_jsjy = (TextView)findViewById(R.id.tv_jsjy);
		tv_zdr = (TextView)findViewById(R.id.tv_zdr);
		tv_lxdh2 = (TextView)findViewById(R.id.tv_lxdh2);
		tv_zdrq = (TextView)findViewById(R.id.tv_zdrq);
		tv_state = (TextView)findViewById(R.id.tv_state);
		tv_zdjg2 = (TextView)findViewById(R.id.tv_zdjg2);
		tv_jsjy2 = (TextView)findViewById(R.id.tv_jsjy2);
		tv_zdr2 = (TextView)findViewById(R.id.tv_zdr2);
		tv_lxdh3 = (TextView)findViewById(R.id.tv_lxdh3);
		tv_zdrq2 = (TextView)findViewById(R.id.tv_zdrq2);
	}

	private void initData() {
		// Both the login reply stored under "Login_Resp" and the "jszx" extra are JSON; only the
		// question's ID is taken from the extra, and everything shown comes from the server reply.
		String str = CommonMethod_Share.getFrShare(this,"Login_Resp");
		UserInfo ui = gson.fromJson(str, UserInfo.class);
		expertGrade = ui.ExpertGrade;
		str = getIntent().getStringExtra("jszx");
		QSInfo qst= gson.fromJson(str, QSInfo.class);
		MessageRequest reqXq = new MessageRequest("ZBZS/QA.asmx/GetInfo");
		reqXq.add("AccountID",ui.AccountID);
		reqXq.add("UserID",CommonMethod_Share.getUserId(this));
		reqXq.add("ID",qst.ID);
		DdReq req = new DdReq();
		// Runs asynchronously; the views are filled later, in DdReq.onPostExecute.
		req.execute(reqXq);
	}

	/**
	 * Fills the screen from one server record and decides which diagnosis blocks appear and
	 * whether the reply button is shown.
	 */
	private void setValues(QSInfo qst) {
		id = qst.ID;
		tv_lx.setText("作物类型："+qst.CropName);
		tv_xgms.setText("效果描述："+qst.Question);
		tv_tjr.setText("提交人："+qst.AskUserName);
		tv_lxdh.setTextColor(getResources().getColor(R.color.blue));
		tv_lxdh.setText(Html.fromHtml("<u>"+"联系电话："+qst.AskUserTel+"</u>"));
		tv_lxdh.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the dialer prefilled with the asker's number instead of placing the call
				// directly.
				Intent intent =new Intent("android.intent.action.DIAL", Uri.parse("tel:"+qst.AskUserTel));
				startActivity(intent);
			}
		});
		tv_fbrq.setText("咨询日期："+qst.AskTime);

		// A named first diagnostician means a new reply would be the second answer, so ansewer
		// becomes "2"; otherwise it stays "1".
		if(!CommonMethod_1.isEmpty(qst.AnswerUserName)){
			ansewer = "2";
			line_zdxx1.setVisibility(View.VISIBLE);
		}else{
			line_zdxx1.setVisibility(View.GONE);
		}

		if(!CommonMethod_1.isEmpty(qst.AnswerUserName2)){
			line_zdxx2.setVisibility(View.VISIBLE);
		}else{
			line_zdxx2.setVisibility(View.GONE);
			// With no second diagnosis an expert may reply: the button is shown when the
			// question's CropID equals any entry of the comma-separated ManageCrops list, e.g.
			// CropID "7" with ManageCrops "3,7" shows it. Any exception here is printed and leaves
			// the button hidden.
			if(!CommonMethod_1.isEmpty(expertGrade) && btn_hf!=null){
				try {
					String Login_Resp = CommonMethod_Share.getFrShare(this, "Login_Resp");
					UserInfo userInfo = gson.fromJson(Login_Resp, UserInfo.class); 
					if(!CommonMethod_1.isEmpty(userInfo.ExpertGrade)){
						String[] cropids = userInfo.ManageCrops.split(",");
						for (int i = 0; i < cropids.length; i++) {
							if(qst.CropID.equals(cropids[i]))
							{
								btn_hf.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The diagnosis texts are set even when their block was hidden above.
		tv_zdjg.setText("诊断结果："+qst.Answer);
		tv_jsjy.setText("技术建议："+qst.AnswerRemark);
		tv_zdr.setText("诊断人："+qst.AnswerUserName);
		tv_lxdh2.setTextColor(getResources().getColor(R.color.blue));
		tv_lxdh2.setText(Html.fromHtml("<u>"+"联系电话："+qst.AnswerUserTel+"</u>"));
		tv_lxdh2.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent =new Intent("android.intent.action.DIAL", Uri.parse("tel:"+qst.AnswerUserTel));
				startActivity(intent);
			}
		});
		tv_zdrq.setText("诊断日期："+qst.AnswerTime);
		tv_zdjg2.setText("诊断结果："+qst.Answer2);
		tv_jsjy2.setText("技术建议："+qst.AnswerRemark2);
		tv_zdr2.setText("诊断人："+qst.AnswerUserName2);
		tv_lxdh3.setTextColor(getResources().getColor(R.color.blue));
		tv_lxdh3.setText(Html.fromHtml("<u>"+"联系电话："+qst.AnswerUserTel2+"</u>"));
		tv_lxdh3.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent =new Intent("android.intent.action.DIAL", Uri.parse("tel:"+qst.AnswerUserTel2));
				startActivity(intent);
			}
		});
		tv_zdrq2.setText("诊断日期："+qst.AnswerTime2);
		// Only a State of "0" reads as not replied; any other value reads as replied.
		String state = qst.State.equals("0")?"未回复":"已回复";
		tv_state.setText("状态："+state);
		// Empty pieces are skipped, so "a.jpg,,b.jpg" adds two paths, while an empty AskImages
		// adds none and the carousel is hidden.
		String[] arrayImg = qst.AskImages.split(",");
		for (int i = 0; i < arrayImg.length; i++) {  
			if(!arrayImg[i].equals("")){
				lsImgPath.add(arrayImg[i]);
			}
		} 
		setTopSpaner();
	}
	
	/**
	 * Hides the carousel container when there are no images; otherwise binds the paths to the
	 * ViewFlow with the circle indicator and starts its automatic flipping.
	 */
	private void setTopSpaner() {
		FrameLayout flFlowContain = (FrameLayout) findViewById(R.id.topflowcontain);
		if (lsImgPath.size() == 0) {
			flFlowContain.setVisibility(View.GONE);
		} else {
			viewFlow = (ViewFlow) findViewById(R.id.viewflow); 
			ImageAdapter adapter=new ImageAdapter(Zbzs_Jszx_detail.this,lsImgPath,"");
			int ilen=lsImgPath.size();
			viewFlow.setAdapter(adapter);
			viewFlow.setmSideBuffer(ilen); 
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(4500); 
			viewFlow.setSelection(3000);
			viewFlow.startAutoFlowTimer(); 
		}
	}
	
	private void initListener() {
	}

	/**
	 * Fetches the record off the UI thread and hands the first returned item to setValues on the
	 * UI thread.
	 */
	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				// Any failure in the request becomes a null result, which onPostExecute reports as
				// a timeout.
				return MyHttpReq.GetReturnMsg(arg0[0], Zbzs_Jszx_detail.this);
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
				if (result == null) {
					ShowDialog.showAlert(Zbzs_Jszx_detail.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// The message is a JSON array of records and only the first is shown; an empty
					// array throws on get(0), is caught below and leaves the screen unfilled.
					Type listType = new TypeToken<List<QSInfo>>() {}.getType();
					List<QSInfo> lst = gson.fromJson(result.message, listType); 
                    setValues(lst.get(0));
				} else {
					ShowDialog.showAlert(Zbzs_Jszx_detail.this,
							result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			try {
				// A fresh dialog replaces the one from initVariable; cancelling it cancels this
				// task, so onPostExecute does not run and the screen stays unfilled.
				progressDialog = new LoadingDialog(Zbzs_Jszx_detail.this);
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DdReq.this.cancel(true);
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
