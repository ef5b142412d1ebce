/*
 * Shows one farmer's details, fetched by the farmerID passed in the launching intent. onCreate
 * sets the custom title, then runs initVariable, initView and initData. initData starts a
 * background request whose reply fills the text views, replaces the title with the farmer's name,
 * and stores the phone number and call log used later by the click handlers. The call and SMS
 * icons open the dialer or SMS app. The call-log row passes the stored log as JSON to another
 * screen, and the purchase row opens a purchase-record screen with the farmer ID.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerCallLog;
import com.ixvoro.lvyeyuan.message.T_FarmerRecords;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DnhXqActivity extends ActivityBase {
	private TextView tv_phone , tv_cz , tv_ms , tv_lastthtime , tv_lastmsgtime ,tv_msgcontent
	, tv_ljgm , tv_lastgmtime , tv_lastgml , tv_jf , title , tv_remark;
	private ImageView iv_ddh , iv_sendmsg ;
	private RelativeLayout rl_thjl , rl_ljgm;
	/**
	 * Set from the server reply; the dial action uses this value rather than the displayed text.
	 */
	private String hyPhone = "";//会员手机号码
	private String hyName = "";//会员姓名
	private String hyCz = "";//会员村镇
	private String farmerID = "";//大农户ID
	private int hyMs = 0;//会员亩数
	Gson gson;
	private LoadingDialog progressDialog;
	/**
	 * Holds the call log from the latest successful reply and stays empty until one arrives; it is
	 * serialized when the call-record screen is opened.
	 */
	private List<T_FarmerCallLog> thjlList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dnh_xq);
		Intent intent = getIntent();
		farmerID = intent.getStringExtra("farmerID");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		Button btn_left = (Button) findViewById(R.id.btn_title_back);
		Button btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("大农户详情");
		btn_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		btn_right.setVisibility(View.GONE);
		// The dialog and views must exist before initData, because the task's callbacks use them.
		initVariable();
		initView();
		initData();
	}
	
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	private void initView() {
		tv_phone = (TextView) findViewById(R.id.tv_dnhxq_phone);
		tv_cz = (TextView) findViewById(R.id.tv_dnhxq_cz);
		tv_ms = (TextView) findViewById(R.id.tv_dnhxq_ms);
		tv_lastthtime = (TextView) findViewById(R.id.tv_dnhxq_lastthtime);
		tv_lastmsgtime = (TextView) findViewById(R.id.tv_dnhxq_lastmsgtime);
		tv_msgcontent = (TextView) findViewById(R.id.tv_dnhxq_msgcontent);
		tv_ljgm = (TextView) findViewById(R.id.tv_dnhxq_ljpaysl);
		tv_lastgmtime = (TextView) findViewById(R.id.tv_dnhxq_lastpaytime);
		tv_lastgml = (TextView) findViewById(R.id.tv_dnhxq_lastpaysl);
		tv_jf = (TextView) findViewById(R.id.tv_dnhxq_jf);
		iv_ddh = (ImageView) findViewById(R.id.iv_dnhxq_phone);
		iv_sendmsg = (ImageView) findViewById(R.id.iv_dnhxq_msg);
		rl_thjl = (RelativeLayout) findViewById(R.id.rl_dnhxq_thjlxq);
		rl_ljgm = (RelativeLayout) findViewById(R.id.rl_dnhxq_ljgm);
		tv_remark = (TextView) findViewById(R.id.tv_dnhxq_remark);
		iv_ddh.setOnClickListener(onClick);
		iv_sendmsg.setOnClickListener(onClick);
		rl_ljgm.setOnClickListener(onClick);
		rl_thjl.setOnClickListener(onClick);
	}


	private void initData() {
		MessageRequest msgReq = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerInfo");
		msgReq.add("FarmerID", farmerID);
		msgReq.add("AppType", "OA");
		msgReq.add("UserId", CommonMethod_Share.getUserId(this));

		getFarmerInfo = new GetFarmerInfo();
		getFarmerInfo.execute(msgReq);
	}

	OnClickListener onClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Both phone actions check the displayed phone text, which onPostExecute sets to the
			// farmer's mobile number; while it is empty a toast is shown instead.
			if( v == iv_ddh){
				if(!TextUtils.isEmpty(tv_phone.getText().toString())){
		        	Uri uri = Uri.parse("tel:"+hyPhone);  
		    		Intent intent = new Intent(Intent.ACTION_DIAL,uri);  
		    		startActivity(intent);
				}else {
					ShowDialog.showToast(DnhXqActivity.this, "该会员的手机为空！");
				}
			}
			if( v == iv_sendmsg){
				if(!TextUtils.isEmpty(tv_phone.getText().toString())){
		        	Uri uri = Uri.parse("smsto:"+tv_phone.getText().toString());  
		    		Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
		    		startActivity(intent);
				}else {
					ShowDialog.showToast(DnhXqActivity.this, "该会员的手机为空！");
				}
			}
			
			if( v == rl_thjl){//通话记录
				Intent intent = new Intent(DnhXqActivity.this, ThRecordActivity.class);
				// Passes the list as it stands at click time, so tapping before the reply arrives
				// sends an empty log.
				intent.putExtra("thjlxq", GsonUtil.GsonString(thjlList));//通话记录
				startActivity(intent);
			
			}
			if( v == rl_ljgm){//累计购买记录
				Intent intent = new Intent(DnhXqActivity.this, LookDjjlRcdjXqActivity.class);
				intent.putExtra("farmerID", farmerID);//累计购买记录
				startActivityForResult(intent , 1111);
			}

		}
	};
	
	GetFarmerInfo getFarmerInfo;
	class GetFarmerInfo extends AsyncTask<MessageRequest,Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msgRes = null;
			try{
				msgRes=MyHttpReq.GetReturnMsg(params[0], DnhXqActivity.this);
			}catch(Exception e){
				msgRes = null;
			}
			return msgRes;
		}
		
		@Override
		protected void onCancelled() {
			// Nothing to undo on cancel here, since this screen keeps no paging state.
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(MessageResponse msgRes) {
			super.onPostExecute(msgRes);
			try{
				progressDialog.dismiss();
				if(msgRes ==null) { 
					ShowDialog.showAlert(DnhXqActivity.this, "访问超时，请重试！");
				}else if(msgRes.success.equals("true")){
					// Cleared before refilling, so a repeated successful load does not duplicate
					// call entries.
					thjlList.clear();
					//农户信息
					T_FarmerRecords hyxx = gson.fromJson(msgRes.message, T_FarmerRecords.class);
					hyName = hyxx.RealName;
					hyPhone = hyxx.Mobile;
					hyCz = hyxx.Village;
					hyMs = hyxx.Mu;
					tv_phone.setText(hyPhone);
					title.setText(hyName);
					tv_cz.setText(hyCz);
					tv_ms.setText(hyMs+"亩");
					
					//通话记录
					thjlList.addAll(hyxx.lstCallLog);
					
					// 备注
					if(TextUtils.isEmpty(hyxx.Remark)){
						tv_remark.setVisibility(View.GONE);
					}else{
						tv_remark.setVisibility(View.VISIBLE);
						tv_remark.setText("备注：\n"+hyxx.Remark);
					}
					
					// The first entry of lstCallLog is shown as the last call time; an empty list
					// shows a placeholder.
					if(hyxx.lstCallLog.size()==0){
						tv_lastthtime.setText("暂无通话记录");
					}else{
						tv_lastthtime.setText("最后一次通话时间："+hyxx.lstCallLog.get(0).CallTime);
					}
					
					// An empty or null SendTime on LastSmsInfo shows placeholders for both the SMS
					// time and its content.
					if(TextUtils.isEmpty(hyxx.LastSmsInfo.SendTime)){
						tv_lastmsgtime.setText("(暂无短信记录)");
						tv_msgcontent.setText("暂无短信内容详情");
					}else{
						tv_lastmsgtime.setText("(最后一次短信时间："+hyxx.LastSmsInfo.SendTime+")");
						tv_msgcontent.setText(hyxx.LastSmsInfo.SmsContent);
					}

					// 累计购买
					tv_ljgm.setText(hyxx.BuyCountAll+"包");
					// With no purchase log, the last quantity shows 0. Otherwise the first entry's
					// BuyCount is joined to its ProductUnit, so 5 and 包 display as "5包".
					if(hyxx.lstBuyLog.size()==0){
						tv_lastgml.setText(String.valueOf(0));
						tv_lastgmtime.setText("暂无购买时间");
					}else{
						tv_lastgml.setText(hyxx.lstBuyLog.get(0).BuyCount+hyxx.lstBuyLog.get(0).ProductUnit);
						tv_lastgmtime.setText(hyxx.lstBuyLog.get(0).AddTime);
					}

					//积分
					tv_jf.setText(hyxx.Score+"分");
				}else{
					ShowDialog.showToast(DnhXqActivity.this, msgRes.message);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// Cancelling the dialog cancels this task, so onPostExecute does not run and the
				// views keep their layout defaults.
				progressDialog.setOnCancelListener(new OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						getFarmerInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农户信息...");
				progressDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


}
