/*
 * Shows the full detail of one consultation record. Only the ID of the record passed as JSON under
 * zxjl is used; the record is fetched again from GetInfo, and setValues fills the question block,
 * two optional answer blocks, the status and an image carousel from the first result. When the
 * intent carries a huifu extra, a title-bar reply button is created hidden. It becomes visible
 * only if the second answer is empty, and opens the reply screen with the record id and ansewer.
 */
package com.ixvoro.lvyeyuan;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

@SuppressLint({ "ResourceAsColor", "ShowToast", "SimpleDateFormat" })
public class Zbzs_Zxjl_detail extends ActivityBase{

	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	
	private Gson gson;
	private LoadingDialog progressDialog;
	
	private LinearLayout line_zdxx1,line_zdxx2;
	private TextView tv_lx,tv_xgms,tv_tjr,tv_lxdh,tv_fbrq,
			tv_zdjg,tv_jsjy,tv_zdr,tv_lxdh2,tv_zdrq,
			tv_state,tv_zdjg2,tv_jsjy2,tv_zdr2,tv_lxdh3,tv_zdrq2;
	
	Button btn_hf;
	private ViewFlow viewFlow;
	// Stays "1" unless setValues finds a first answerer name, then becomes "2"; the reply button
	// sends it as the answer extra.
	private String ansewer = "1";
	// Empty until setValues runs; the reply button stays invisible until then, and setValues sets
	// this before it can reveal the button.
	private String id = "";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and the custom title layout can
		// only be applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		((ActivityBase) this).setContentView(R.layout.zbzs_zxjl_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv = (TextView)this.findViewById(R.id.tv_title_show);
		tv.setText("咨询记录详情");
		
		// Only the presence of the huifu extra matters; its value is never read.
		if(this.getIntent().getStringExtra("huifu")==null){
			CommonMethod_1.initTitle(Zbzs_Zxjl_detail.this);
		}else{
			btn_hf = CommonMethod_1.initButtonTitle(Zbzs_Zxjl_detail.this);
			btn_hf.setText("回复");
			// Hidden until setValues sees that no second answer exists.
			btn_hf.setVisibility(View.INVISIBLE);
			btn_hf.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Zbzs_Zxjl_detail.this,
							Zbzs_Jszx_Hf.class);
					intent.putExtra("id", id);
					intent.putExtra("answer", ansewer);
					startActivity(intent);
				}
			});
		}
		
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(Zbzs_Zxjl_detail.this);
	}
	
	private void initView() {
		line_zdxx1 = (LinearLayout) this.findViewById(R.id.line_zdxx1);
		line_zdxx2 = (LinearLayout) this.findViewById(R.id.line_zdxx2);
		tv_lx = (TextView) this.findViewById(R.id.tv_lx);
		tv_xgms = (TextView) this.findViewById(R.id.tv_xgms);
		tv_tjr = (TextView) this.findViewById(R.id.tv_tjr);
		tv_lxdh = (TextView) this.findViewById(R.id.tv_lxdh);
		tv_fbrq = (TextView) this.findViewById(R.id.tv_fbrq);
		tv_zdjg = (TextView) this.findViewById(R.id.tv_zdjg);
		tv_jsjy = (TextView) this.findViewById(R.id.tv_jsjy);
		tv_zdr = (TextView) this.findViewById(R.id.tv_zdr);
		tv_lxdh2 = (TextView) this.findViewById(R.id.tv_lxdh2);
		tv_zdrq = (TextView) this.findViewById(R.id.tv_zdrq);
		tv_state = (TextView) this.findViewById(R.id.tv_state);
		
		tv_zdjg2 = (TextView) this.findViewById(R.id.tv_zdjg2);
		tv_jsjy2 = (TextView) this.findViewById(R.id.tv_jsjy2);
		tv_zdr2 = (TextView) this.findViewById(R.id.tv_zdr2);
		tv_lxdh3 = (TextView) this.findViewById(R.id.tv_lxdh3);
		tv_zdrq2 = (TextView) this.findViewById(R.id.tv_zdrq2);
	}

	private void initData() {
		String str = CommonMethod_Share.getFrShare(Zbzs_Zxjl_detail.this, "Login_Resp");
		UserInfo userInfo = gson.fromJson(str, UserInfo.class);
		// Only qsInfo.ID is used; all displayed fields come from the fresh GetInfo response.
		QSInfo qsInfo = gson.fromJson(this.getIntent().getStringExtra("zxjl"), QSInfo.class);
		MessageRequest req = new MessageRequest("ZBZS/QA.asmx/GetInfo");
		req.add("AccountID", userInfo.AccountID);
		req.add("UserID", CommonMethod_Share.getUserId(Zbzs_Zxjl_detail.this));
		req.add("ID", qsInfo.ID);
		// DdReq builds its own loading dialog in onPreExecute, replacing the one created in
		// initVariable.
		new DdReq().execute(req);
		
	}
	
	private void setValues(QSInfo info){
		id = info.ID;
		
		tv_lx.setText("作物类型：" + info.CropName);
		tv_xgms.setText("效果描述：" + info.Question);
		tv_tjr.setText("提交人：" + info.AskUserName);
		tv_lxdh.setText("联系电话：" + info.AskUserTel);
		tv_fbrq.setText("咨询日期" + info.AskTime);
		
		// Example: a record with a first answerer name shows block one and switches the reply
		// target to "2"; an empty name hides the block and keeps "1".
		if(CommonMethod_1.isEmpty(info.AnswerUserName)){
			line_zdxx1.setVisibility(View.GONE);
		}else{
			ansewer = "2";
			line_zdxx1.setVisibility(View.VISIBLE);
		}
		
		if(CommonMethod_1.isEmpty(info.AnswerUserName2)){
			line_zdxx2.setVisibility(View.GONE);
			// btn_hf is null when the screen was opened without the huifu extra, so there is no
			// button to show.
			if(btn_hf!=null){
				btn_hf.setVisibility(View.VISIBLE);
			}
		}else{
			line_zdxx2.setVisibility(View.VISIBLE);
		}
		
		// Both answer blocks are filled even when hidden, so visibility alone decides what the
		// user sees.
		tv_zdjg.setText("诊断结果：" + info.Answer);
		tv_jsjy.setText("技术建议：" + info.AnswerRemark);
		tv_zdr.setText("诊断人：" + info.AnswerUserName);
		tv_lxdh2.setText("联系电话：" + info.AnswerUserTel);
		tv_zdrq.setText("诊断日期：" + info.AnswerTime);
		
		tv_zdjg2.setText("诊断结果：" + info.Answer2);
		tv_jsjy2.setText("技术建议：" + info.AnswerRemark2);
		tv_zdr2.setText("诊断人：" + info.AnswerUserName2);
		tv_lxdh3.setText("联系电话：" + info.AnswerUserTel2);
		tv_zdrq2.setText("诊断日期：" + info.AnswerTime2);
		
		String sta = "";
		// Any State other than "0" is shown as replied; a null State throws, and onPostExecute's
		// catch logs it.
		if(info.State.equals("0")){
			sta = "未回复";
		}else{
			sta = "已回复";
		}
		tv_state.setText("状态："+sta);
		
		// Example: "a.jpg,,b.jpg" splits into three parts; the empty middle one is skipped,
		// leaving two image paths.
		String [] strImgs = info.AskImages.split(",");
		for(int i = 0; i < strImgs.length; i++){
			if(!strImgs[i].equals("")){
				// Paths accumulate in the field across calls, and setValues runs once per DdReq.
				lsImgPath.add(strImgs[i]);
			}
		}
		setTopSpaner();
	}
	
	/** 定义轮播图资源 */
	private List<String> lsImgPath = new ArrayList<String>();

	private void setTopSpaner() {
		FrameLayout topflowcontain = (FrameLayout) this
				.findViewById(R.id.topflowcontain);
		// With no images the carousel container is hidden and no ViewFlow setup runs.
		if (lsImgPath.size() == 0) {
			topflowcontain.setVisibility(View.GONE);
			return;
		}
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(Zbzs_Zxjl_detail.this, lsImgPath,
				""));
		// The side buffer is sized to the real number of images.
		viewFlow.setmSideBuffer(lsImgPath.size()); // 实际的图片张数，
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	
	private void initListener(){}

	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Zbzs_Zxjl_detail.this);
			} catch (Exception e) {
				// Any request error becomes null, which onPostExecute reports as a timeout alert.
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			// Nothing needs undoing on cancel because the screen's fields change only after a
			// successful response.
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Zbzs_Zxjl_detail.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// The message is parsed as a JSON list and only its first record is shown;
						// an empty list makes get(0) throw, which is logged and leaves the fields
						// blank.
						List<QSInfo>list = gson.fromJson(result.message,
								new TypeToken<List<QSInfo>>() {
								}.getType());
						QSInfo info = list.get(0);
						setValues(info);
					} else {
						ShowDialog.showAlert(Zbzs_Zxjl_detail.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// A new dialog per task, so its cancel listener is bound to this DdReq rather than
				// an earlier one.
				progressDialog = new LoadingDialog(Zbzs_Zxjl_detail.this);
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
