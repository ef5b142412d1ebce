/*
 * Fetches one record by the ID passed in the "test" intent extra and shows its details. onCreate
 * sets the custom title and binds the views, then initData sends the record ID with the stored
 * account and user IDs through DdReq. DdReq makes the HTTP call in the background and, back on the
 * main thread, passes the first element of the returned JSON array to setValues. setValues fills
 * the text views and the state label and gathers image URLs, and setTopSpaner then either hides
 * the image area or starts an auto-scrolling ViewFlow over them.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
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

public class Zbzs_Sysf_His_detail extends Activity {
	private Gson gson;
	private LoadingDialog progressDialog;
	
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	
	private TextView tv_lx,tv_xgms,tv_fzdx,tv_dd,tv_syq,tv_cp,tv_yysj,tv_yysl,tv_syfs,tv_ztpj,tv_sysfr,tv_state;
	
	private ViewFlow viewFlow;
	/**
	 * setValues appends to this list from the comma-separated ImagesUrl and setTopSpaner reads it;
	 * nothing clears it.
	 */
	private List<String> lsImgPath=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_sysf_his_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title); 
		
		//设置标题栏显示内容
		TextView top_tv=(TextView)this.findViewById(R.id.tv_title_show);
		top_tv.setText("发布记录详情");
		CommonMethod_1.initTitle(this);
		
		// Order matters here: initVariable creates the Gson that initData parses with, and
		// initView binds the views before initData starts the request whose reply writes them.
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
		tv_state = (TextView)this.findViewById(R.id.tv_state);
	}

	private void initData() {
		// The login reply is stored as JSON under "Login_Resp", and only its AccountID is sent. If
		// nothing is stored, fromJson returns null and the field access throws.
		UserInfo userInfo=gson.fromJson(CommonMethod_Share.getFrShare(this,"Login_Resp"), UserInfo.class);
		String tj = getIntent().getStringExtra("test");
		// Only the ID of the passed record is used; every field shown comes from the server's
		// copy.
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
		// A dose time adds a labelled line only when it is non-empty. The second and third lines
		// start with a newline, so with only the first and third set the view shows two lines.
		String y1 = CommonMethod_1.isEmpty(tl.YYSJ_1)?"":"第一次用药时间："+tl.YYSJ_1;
		String y2 = CommonMethod_1.isEmpty(tl.YYSJ_2)?"":"\n第二次用药时间："+tl.YYSJ_2;
		String y3 = CommonMethod_1.isEmpty(tl.YYSJ_3)?"":"\n第三次用药时间："+tl.YYSJ_3;
		tv_yysj.setText(y1 + y2 + y3);
		tv_yysl.setText(tl.YYYSL);
		tv_syfs.setText(tl.SYFS);
		tv_ztpj.setText(tl.ZTPJ);
		tv_sysfr.setText(tl.AddUserName);
		// "1" and "2" each select their own label, and any other value gets the pending label.
		// State must be non-null, since equals is called on it.
		String state=tl.State.equals("1")?"已发布":(tl.State.equals("2")?"已审核":"待发布");
		tv_state.setText(state);
		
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
		// With no paths, the whole carousel container is hidden and the ViewFlow is left
		// unconfigured.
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
				return  MyHttpReq.GetReturnMsg(Req[0],Zbzs_Sysf_His_detail.this);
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
				// onPreExecute replaced progressDialog with a new instance, so this dismisses the
				// dialog shown for this request.
				progressDialog.dismiss();			
				if(mRes==null){
					ShowDialog.showAlert(Zbzs_Sysf_His_detail.this, "访问超时！请重试！");
				}
				else{
					
					if (mRes.success.equals("true")){
						
						Type fazz = new TypeToken<List<TestInfo>>(){}.getType();
						// On success, message is a JSON array of records and only the first is
						// shown. An empty array makes get(0) throw; the catch below only prints
						// it, so no alert appears.
						List<TestInfo> dds =  gson.fromJson(mRes.message, fazz);
						TestInfo tl = dds.get(0);
						
						setValues(tl);
					}
					else{
						ShowDialog.showAlert(Zbzs_Sysf_His_detail.this, mRes.message);
					}	
				}
				
			
			} catch (Exception e) {
				e.printStackTrace();
			}				
	     }
		
		@Override
		protected void onPreExecute() {		
			try {
				progressDialog = new LoadingDialog(Zbzs_Sysf_His_detail.this);
				progressDialog
				          .setOnCancelListener(new   DialogInterface.OnCancelListener() {							
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task, so onCancelled runs instead
							// of onPostExecute and no values are filled in.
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
