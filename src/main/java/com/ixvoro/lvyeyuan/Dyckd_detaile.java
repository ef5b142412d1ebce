/*
 * Shows one outbound order and lets the user reprint it over Bluetooth. The order comes from one
 * of two sources. It is either passed whole as the serialized extra "dyckd", or, when an "id"
 * extra is present, fetched by DyddReq from the PrintCkdInfo service. Either way it lands in
 * printckinfo and initData renders it: header fields into text views, and one inflated row per
 * product into the container. The title button builds print text from printckinfo and the
 * logged-in user's FName. It then searches for a device, or prints on the one the Bluetooth
 * service already holds.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

public class Dyckd_detaile extends ActivityBase implements View.OnClickListener {
	private TextView tv_ghdw;
	private TextView dyckd_detaile_tv_jsfs;
	private TextView tv_hj;
	private TextView tv_bz;
	private TextView tv_ss;
	private TextView tv_kdsj;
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
		// The custom title feature must be requested before setContentView, and the title layout
		// is attached after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dyckd_detaile);
		// 标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// 标题名称
		TextView tv_title_show = (TextView) findViewById(R.id.tv_title_show);
		tv_title_show.setText("出库单详情");
		// 标题右侧按钮
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("补打");
		// The order matters: initView must bind the views before choiceInitData, because initData
		// may run synchronously and write into them.
		initVariable();
		initView();
		initListener();
		choiceInitData();
	}
	private void initVariable() {
		// This dialog is handed to the Bluetooth service for searching and printing; the fetch
		// task creates its own.
		progressDialog=new LoadingDialog(this);
	}
	private void initView() {
		tv_ghdw=(TextView)findViewById(R.id.dyckd_detaile_tv_ghdw);
		dyckd_detaile_tv_jsfs=(TextView)findViewById(R.id.dyckd_detaile_tv_jsfs);
		tv_hj=(TextView)findViewById(R.id.dyckd_detaile_tv_hj);
		tv_bz=(TextView)findViewById(R.id.dyckd_detaile_tv_bz);
		tv_ss=(TextView)findViewById(R.id.dyckd_add_tv_ss);
		tv_kdsj=(TextView)findViewById(R.id.dyckd_detaile_tv_kdsj);
		contianer=(LinearLayout)findViewById(R.id.dyckd_detaile_container);
	}
	private void initListener() {
		btn_add.setOnClickListener(this);
	}
	private void choiceInitData() {
		// A null "id" means the caller passed the full order under "dyckd", so it is shown at once
		// with no network call.
		String id=getIntent().getStringExtra("id");
		if( id==null){
			printckinfo=(PrintCkdInfo) getIntent().getSerializableExtra("dyckd");
			initData();
		}else{
			// The current user is parsed from the login response JSON stored under "Login_Resp".
			UserInfo user=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
			MessageRequest msg=new MessageRequest("K3/PrintCkd.asmx/PrintCkdInfo");
			msg.add("AccountID", user.AccountID);
			msg.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
			msg.add("UserID", CommonMethod_Share.getUserId(this));
			msg.add("MainID", id);
			// Display is deferred until the task's onPostExecute stores the order and calls
			// initData.
			new DyddReq().execute(msg);
		}
	}
	private void initData() {
		tv_ghdw.setText("购货单位："+printckinfo.CustomerName);
		dyckd_detaile_tv_jsfs.setText("结算方式："+printckinfo.PayTypeName);
		tv_hj.setText("合计："+printckinfo.Amount);
		tv_ss.setText("实收金额："+printckinfo.RecivedAmount);
		tv_bz.setText("备注："+printckinfo.Remark);
		tv_kdsj.setText("开单时间："+printckinfo.AddDate);
		// Rows are appended to the container without clearing it first, one per entry in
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
			bluetoothService = BluetoothService.getBluetoothService(getApplicationContext());
			// Bluetooth is asked to open before the isOpen check below, so the check sees the
			// result of that request.
			bluetoothService.openBluetooth(this); 
			UserInfo user=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
			String print=CommonMethod_1.getPrint(printckinfo,user.FName);
			// The print text is stored on the service before any branch, so either the search path
			// or the direct print can send it.
			bluetoothService.sendData=print;
			if(!bluetoothService.isOpen()){
				ShowDialog.showAlert(this, "请打开蓝牙设备");
				return;
			}
			// A null successBluetoothDevice means no device has been chosen yet, so a search runs;
			// otherwise that device prints directly.
			if(bluetoothService.successBluetoothDevice==null)
			bluetoothService.searchDevices(progressDialog,this);
			else
				bluetoothService.print(progressDialog,this);
		}
	}
	class DyddReq extends AsyncTask<MessageRequest,Integer,MessageResponse>{
		/**
		 * This shadows the activity's progressDialog; it is created in onPreExecute and dismissed
		 * in onPostExecute.
		 */
		private LoadingDialog progressDialog;
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			MessageResponse resp = null;
			try {
				// Any exception becomes a null result, which onPostExecute reports as a timeout.
				resp = MyHttpReq.GetReturnMsg(arg0[0], Dyckd_detaile.this);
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
					ShowDialog.showAlert(Dyckd_detaile.this, "访问超时！请重试！");
				} else {
					// success is a string flag; on "true", message holds the order JSON, otherwise
					// it holds the error text shown to the user.
					if (result.success.equals("true")) {
						printckinfo=gson.fromJson(result.message, PrintCkdInfo.class);
						initData();
					} else {
						ShowDialog.showAlert(Dyckd_detaile.this, result.message);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {// 任务启动，可以在这里显示一个对话框，这里简单处理
			try{
			progressDialog=new LoadingDialog(Dyckd_detaile.this);
			// Cancelling the dialog cancels the task; a cancelled AsyncTask runs onCancelled
			// instead of onPostExecute, so no data is shown.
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
