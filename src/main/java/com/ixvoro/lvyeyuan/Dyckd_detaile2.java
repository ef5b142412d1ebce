/*
 * Shows one outbound order like the print screen, but makes the received amount editable and saves
 * it through the title button. Loading follows the same path: the order comes from the "dyckd"
 * extra, or is fetched by DyddReq when an "id" extra is present, then stored in printckinfo and
 * rendered by initData. A click calls initData2, which builds an UpdatePrintCkd request from the
 * order's ID and the edit box text. DyddReq2 sends that request, shows a toast on success and
 * closes the screen. Each task owns its loading dialog, and cancelling that dialog cancels the
 * task.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;
import com.ixvoro.lvyeyuan.message.PrintCkdProductInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.BluetoothService;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

public class Dyckd_detaile2 extends ActivityBase implements View.OnClickListener {
	private TextView tv_ghdw;
	private TextView dyckd_detaile_tv_jsfs;
	private TextView tv_hj;
	private TextView tv_bz;
	private TextView tv_ss;
	private TextView tv_kdsj;
	/**
	 * Seeded by initData with the loaded received amount; initData2 sends whatever text it holds
	 * at click time.
	 */
	private EditText edt_shishou;
	private LinearLayout contianer;
	Button btn_add;
	private Gson gson=new Gson();
	private PrintCkdInfo printckinfo;
	BluetoothService bluetoothService;
	LoadingDialog progressDialog;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dyckd_detaile2);
		// 标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// 标题名称
		TextView tv_title_show = (TextView) findViewById(R.id.tv_title_show);
		tv_title_show.setText("出库单详情");
		// 标题右侧按钮
		btn_add = CommonMethod_1.initButtonTitle(this);
		// Here the title button saves instead of reprinting.
		btn_add.setText("保存");
		initVariable();
		initView();
		initListener();
		// initView must run before choiceInitData, because initData writes into the bound views
		// and may run synchronously.
		choiceInitData();
	}
	private void initVariable() {
		progressDialog=new LoadingDialog(this);
	}
	private void initView() {
		tv_ghdw=(TextView)findViewById(R.id.dyckd_detaile_tv_ghdw);
		dyckd_detaile_tv_jsfs=(TextView)findViewById(R.id.dyckd_detaile_tv_jsfs);
		tv_hj=(TextView)findViewById(R.id.dyckd_detaile_tv_hj);
		tv_bz=(TextView)findViewById(R.id.dyckd_detaile_tv_bz);
		tv_kdsj=(TextView)findViewById(R.id.dyckd_detaile_tv_kdsj);
		tv_ss=(TextView)findViewById(R.id.dyckd_add_tv_ss);
		edt_shishou=(EditText)findViewById(R.id.dyckd_add_ed_ss);
		contianer=(LinearLayout)findViewById(R.id.dyckd_detaile_container);
	}
	private void initListener() {
		btn_add.setOnClickListener(this);
	}
	private void choiceInitData() {
		// A null "id" means the full order arrived as "dyckd"; otherwise it is fetched using the
		// ID as MainID.
		String id=getIntent().getStringExtra("id");
		if( id==null){
			printckinfo=(PrintCkdInfo) getIntent().getSerializableExtra("dyckd");
			initData();
		}else{
			// The user comes from the login JSON stored under "Login_Resp"; its AccountID is sent
			// with the role and user ID.
			UserInfo user=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
			MessageRequest msg=new MessageRequest("K3/PrintCkd.asmx/PrintCkdInfo");
			msg.add("AccountID", user.AccountID);
			msg.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
			msg.add("UserID", CommonMethod_Share.getUserId(this));
			msg.add("MainID", id);
			new DyddReq().execute(msg);
		}
	}
	private void initData() {
		tv_ghdw.setText("购货单位："+printckinfo.CustomerName);
		dyckd_detaile_tv_jsfs.setText("结算方式："+printckinfo.PayTypeName);
		tv_hj.setText("合计："+printckinfo.Amount);
		// Only the label is set here; the amount itself goes into the edit box so it can be
		// changed.
		tv_ss.setText("实收金额：");
		edt_shishou.setText(printckinfo.RecivedAmount);
		tv_bz.setText("备注："+printckinfo.Remark);
		tv_kdsj.setText("开单时间："+printckinfo.AddDate);
		// Product rows are appended to the container without clearing it, one per entry in
		// ProductList.
		for(int i=0;i<printckinfo.ProductList.size();i++){
			PrintCkdProductInfo pr=printckinfo.ProductList.get(i);
			View view=getLayoutInflater().inflate(R.layout.dyckd_detaile_item, null);
			TextView itme_tv_cp=(TextView)view.findViewById(R.id.dyckd_detaile_itme_tv_cp);
			itme_tv_cp.setText(pr.ProductName);
			TextView itme_tv_sl=(TextView)view.findViewById(R.id.dyckd_detaile_itme_tv_sl);
			itme_tv_sl.setText(pr.Count);
			TextView itme_tv_dj=(TextView)view.findViewById(R.id.dyckd_detaile_itme_tv_dj);
			itme_tv_dj.setText(pr.Price);
			TextView itme_tv_xj=(TextView)view.findViewById(R.id.dyckd_detaile_itme_tv_xj);
			itme_tv_xj.setText(pr.Amount);
			TextView tv_zpsl=(TextView)view.findViewById(R.id.tv_zpsl);
			tv_zpsl.setText(pr.SendCount);
			contianer.addView(view);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btn_add) {
			// Every save click starts a new request; there is no check for one already running.
			initData2();
		}
	}
	/**
	 * Sends the edited received amount for this order's ID. It needs printckinfo to be set, so a
	 * click before the order is loaded does nothing.
	 */
	public void initData2() {
		if (printckinfo == null) {
			return;
		}
		UserInfo user=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest msg=new MessageRequest("K3/PrintCkd.asmx/UpdatePrintCkd");
		// The save request carries the account, user, order ID and new amount, but no role.
		msg.add("AccountID", user.AccountID);
		msg.add("UserID", CommonMethod_Share.getUserId(this));
		msg.add("CkdID", printckinfo.ID);
		// The amount is sent as the raw typed text; nothing here parses or checks it as a number.
		msg.add("RecivedAmount",edt_shishou.getText().toString());
		new DyddReq2().execute(msg);
	}
	class DyddReq2 extends AsyncTask<MessageRequest,Integer,MessageResponse>{
		/**
		 * This dialog is separate from the activity's field; it is created in onPreExecute and
		 * dismissed in onPostExecute.
		 */
		private LoadingDialog progressDialog;
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			MessageResponse resp = null;
			try {
				// Any exception becomes a null result, which onPostExecute reports as a timeout.
				resp = MyHttpReq.GetReturnMsg(arg0[0], Dyckd_detaile2.this);
			} catch (Exception e) {
				return null;
			}
			return resp;
		}
		@Override
		protected void onCancelled() {// 任务取消时回调
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(
				final MessageResponse result) {
			try{
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Dyckd_detaile2.this, "访问超时！请重试！");
				} else {
					// On "true" the screen closes after the toast; on failure it stays open with
					// the server's message, so the amount can be edited and saved again.
					if (result.success.equals("true")) {
						ShowDialog.showToast(Dyckd_detaile2.this, "保存成功");
						finish();
					} else {
						ShowDialog.showAlert(Dyckd_detaile2.this, result.message);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {// 任务启动，可以在这里显示一个对话框，这里简单处理
			try{
			progressDialog=new LoadingDialog(Dyckd_detaile2.this);
			// Cancelling the dialog cancels the request; a cancelled task runs onCancelled instead
			// of onPostExecute, so neither the toast nor finish happens.
			progressDialog.setOnCancelListener( 
					new DialogInterface.OnCancelListener() { 
						@Override 
						public void onCancel(DialogInterface dialog) { 
							// 点击dialog消失时，取消正在进行的网络任务 
							DyddReq2.this.cancel(true); 
						} 
					});
			progressDialog.setMsg("正在提交数据...");
			progressDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * This task loads the order; it matches DyddReq2 except that it renders the result instead of
	 * closing the screen.
	 */
	class DyddReq extends AsyncTask<MessageRequest,Integer,MessageResponse>{
		private LoadingDialog progressDialog;
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			MessageResponse resp = null;
			try {
				// Any exception becomes a null result, which is reported as a timeout.
				resp = MyHttpReq.GetReturnMsg(arg0[0], Dyckd_detaile2.this);
			} catch (Exception e) {
				return null;
			}
			return resp;
		}
		@Override
		protected void onCancelled() {// 任务取消时回调
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(
				final MessageResponse result) {
			try{
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Dyckd_detaile2.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// On success the message holds the order JSON; it is parsed into
						// printckinfo, which also gives initData2 the ID it needs to save.
						printckinfo=gson.fromJson(result.message, PrintCkdInfo.class);
						initData();
					} else {
						ShowDialog.showAlert(Dyckd_detaile2.this, result.message);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {// 任务启动，可以在这里显示一个对话框，这里简单处理
			try{
			progressDialog=new LoadingDialog(Dyckd_detaile2.this);
			// Cancelling the loading dialog cancels the fetch, so printckinfo stays unset and save
			// clicks do nothing.
			progressDialog.setOnCancelListener( 
					new DialogInterface.OnCancelListener() { 
						@Override 
						public void onCancel(DialogInterface dialog) { 
							// 点击dialog消失时，取消正在进行的网络任务 
							DyddReq.this.cancel(true); 
						} 
					});
			progressDialog.setMsg("正在获取数据...");
			progressDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
