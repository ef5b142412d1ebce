/*
 * Fetches one record by the ID in the "test" intent extra and shows its fields. onCreate sets the
 * custom title and binds the views, and initData sends the record ID plus the stored account and
 * user IDs to the server through DdReq. DdReq performs the call in the background and, on the main
 * thread, takes the first record of the returned JSON array and hands it to setValues. setValues
 * fills the text views and gathers image URLs, and setTopSpaner then hides the image strip when
 * there are none or starts an auto-scrolling ViewFlow over them.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.TestInfo;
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

public class Zbzs_Sysf_detail extends ActivityBase {
	private Gson gson;
	private LoadingDialog progressDialog;
	
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	
	private TextView tv_lx,tv_xgms,tv_fzdx,tv_dd,tv_syq,tv_cp,tv_yysj,tv_yysl,tv_syfs,tv_ztpj,tv_sysfr;
	
	private ViewFlow viewFlow;
	/**
	 * Only setValues appends to this list and only setTopSpaner reads it; one reply fills it once
	 * per screen.
	 */
	private List<String> lsImgPath=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_sysf_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title); 
		
		//设置标题栏显示内容
		TextView top_tv=(TextView)this.findViewById(R.id.tv_title_show);
		top_tv.setText("试验示范详情");
		CommonMethod_1.initTitle(this);
		
		// initVariable must come before initData because initData parses with gson. initView must
		// bind the views before the reply arrives and setValues writes them.
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	private void initVariable(){
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	private void initView() {
		tv_lx = (TextView)this.findViewById(R.id.tv_lx);
		tv_xgms = (TextView)this.findViewById(R.id.tv_xgms);
		tv_fzdx = (TextView)this.findViewById(R.id.tv_fzdx);
		tv_dd = (TextView)this.findViewById(R.id.tv_dd);
		tv_syq = (TextView)this.findViewById(R.id.tv_syq);
		tv_cp = (TextView)this.findViewById(R.id.tv_cp);
		tv_yysj = (TextView)this.findViewById(R.id.tv_yysj);
		tv_yysl = (TextView)this.findViewById(R.id.tv_yysl);
		tv_syfs = (TextView)this.findViewById(R.id.tv_syfs);
		tv_ztpj = (TextView)this.findViewById(R.id.tv_ztpj);
		tv_sysfr = (TextView)this.findViewById(R.id.tv_sysfr);
	}

	private void initData() {
		// The login reply stored under "Login_Resp" supplies the AccountID; the user ID comes
		// separately from CommonMethod_Share.getUserId.
		UserInfo userInfo=gson.fromJson(CommonMethod_Share.getFrShare(this,"Login_Resp"), UserInfo.class);
		String tj = getIntent().getStringExtra("test");
		// The extra holds the record serialized as JSON. Only its ID is sent, and the fields shown
		// come from the server's copy.
		TestInfo tl = gson.fromJson(tj, TestInfo.class);
		
		MessageRequest Req = new MessageRequest("ZBZS/Test.asmx/GetInfo");
		Req.add("AccountID", userInfo.AccountID);
		Req.add("UserID", CommonMethod_Share.getUserId(this));
		Req.add("ID", tl.ID);
		new DdReq().execute(Req);
		
	}
	
	private void setValues(TestInfo tl){
		tv_lx.setText(tl.CropName);
		tv_xgms.setText(tl.XGMS);
		tv_fzdx.setText(tl.FZDX);
		tv_dd.setText(tl.DD);
		tv_syq.setText(tl.SYQ);
		tv_cp.setText(tl.CP);
		// A null dose time is treated as empty.
		String y1 = (tl.YYSJ_1==null||tl.YYSJ_1.equals(""))?"":"第一次用药时间："+tl.YYSJ_1;
		// The later dose lines start with a newline so each one sits on its own line. If only the
		// second and third are set, the text begins with a line break.
		String y2 = (tl.YYSJ_2==null||tl.YYSJ_2.equals(""))?"":"\n第二次用药时间："+tl.YYSJ_2;
		String y3 = (tl.YYSJ_3==null||tl.YYSJ_3.equals(""))?"":"\n第三次用药时间："+tl.YYSJ_3;
		tv_yysj.setText(y1+y2+y3);
		tv_yysl.setText(tl.YYYSL);
		tv_syfs.setText(tl.SYFS);
		tv_ztpj.setText(tl.ZTPJ);
		tv_sysfr.setText(tl.AddUserName);
		//加载图片
		String[] urls=tl.ImagesUrl.split(",");
		for(int i=0;i<urls.length;i++){
			if(!urls[i].equals(""))
				lsImgPath.add(urls[i]);
		}
		
		setTopSpaner();
	}
	private void setTopSpaner(){
		FrameLayout fl=(FrameLayout)this.findViewById(R.id.topflowcontain);
		// With no image paths, the container is hidden and the ViewFlow is left unconfigured.
		if(lsImgPath.size()==0){
			fl.setVisibility(View.GONE);
			return;
		}
		viewFlow = (ViewFlow)findViewById(R.id.viewflow);
	    ImageAdapter ia=new ImageAdapter(this,lsImgPath,"");
	    viewFlow.setAdapter(ia);
		viewFlow.setmSideBuffer(lsImgPath.size());   // 设置左右图片的数量
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);   // 设置动画时间   
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	
	private void initListener() {}
	
	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... Req) {		
			try {
				// Any exception from the request becomes null, which onPostExecute reports as a
				// timeout.
				return  MyHttpReq.GetReturnMsg(Req[0],Zbzs_Sysf_detail.this);
			} catch (Exception e) {
				return null;
			}
			
		}		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(MessageResponse mRes) {
			try{
				// Dismisses the dialog that onPreExecute built for this task, which replaced the
				// one made in initVariable.
				progressDialog.dismiss();			
				if(mRes==null){
					ShowDialog.showAlert(Zbzs_Sysf_detail.this, "访问超时！请重试！");
				}
				else{
					
					// Only the string "true" counts as success; otherwise message holds the text
					// shown in the alert.
					if (mRes.success.equals("true")){
						
						Type fazz = new TypeToken<List<TestInfo>>(){}.getType();
						// An empty array makes get(0) throw; the catch below prints it and the
						// views stay empty with no alert.
						List<TestInfo> dds =  gson.fromJson(mRes.message, fazz);
						TestInfo tl = dds.get(0);
						
						setValues(tl);
					}
					else{
						ShowDialog.showAlert(Zbzs_Sysf_detail.this, mRes.message);
					}	
				}
					
				
			} catch (Exception e) {
				e.printStackTrace();
			}				
	     }
		
		@Override
		protected void onPreExecute() {		
			try {
				progressDialog = new LoadingDialog(Zbzs_Sysf_detail.this);
				progressDialog
				          .setOnCancelListener(new   DialogInterface.OnCancelListener() {							
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task; onCancelled then runs in
							// place of onPostExecute, so setValues is never called.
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
