/*
 * Shows the details of one order. onCreate builds the custom title bar, then initData sends a
 * GetOrderInfo request with the account from the stored login response, the user id and the order
 * id from the launching intent. The DdReq task runs the call off the main thread and shows a
 * cancellable loading dialog meanwhile. On success it fills the header text views and appends one
 * inflated row per product to the container.
 */
package com.ixvoro.lvyeyuan;

import android.annotation.SuppressLint;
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
import com.ixvoro.lvyeyuan.message.OrderInfo;
import com.ixvoro.lvyeyuan.message.OrderProductInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

public class Ddsb_detaile_push extends ActivityBase implements View.OnClickListener{
	
	private LinearLayout contianer;
	private TextView tv_ghdw;
	private TextView tv_bz;
	private TextView tv_kdsj;
	private TextView tv_sbr;
	private TextView tv_hj;
	private Gson gson=new Gson();
	Button btn_add;
	private OrderInfo printckinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, because Android
		// rejects window feature requests once content has been set. setFeatureInt below depends
		// on this request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ddsb_detaile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tvtitle=((TextView) findViewById(R.id.tv_title_show));
		tvtitle.setText("订单详情");
		CommonMethod_1.initTitle(Ddsb_detaile_push.this);
		// initView must run before initData, because the task started there writes into the text
		// views and container that initView looks up.
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		tv_ghdw=(TextView) findViewById(R.id.ddsb_detaile_tv_ghdw);
		tv_bz=(TextView) findViewById(R.id.ddsb_detaile_tv_bz);
		tv_kdsj=(TextView) findViewById(R.id.ddsb_detaile_tv_kdsj);
		tv_sbr=(TextView) findViewById(R.id.ddsb_detaile_tv_sbr);
		contianer=(LinearLayout) findViewById(R.id.ddsb_detaile_container);
	}

	private void initData()
	{
		
		// The login response is kept as JSON in shared storage under "Login_Resp"; only its
		// AccountID is used from it here.
		UserInfo userInfo=gson.fromJson(CommonMethod_Share.getFrShare(Ddsb_detaile_push.this, "Login_Resp"), UserInfo.class);	
		MessageRequest messageRequest=new MessageRequest("K3/Order.asmx/GetOrderInfo");
		messageRequest.add("AccountID", userInfo.AccountID);
		messageRequest.add("UserID",CommonMethod_Share.getUserId(Ddsb_detaile_push.this));
		messageRequest.add("id",getIntent().getStringExtra("id"));
		DdReq ddReq =new DdReq();
		ddReq.execute(messageRequest);
		
	}
	private void initListener() {
		
	}

	private void initVariable() {
		
	}

	@Override
	public void onClick(View arg0) {
			
	}
	/**
	 * Loads the order off the main thread; only the first request passed to execute is read.
	 */
	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		private LoadingDialog progressDialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Any network or parsing failure is turned into a null result, which onPostExecute
			// reports as a timeout.
			try {
				MessageResponse msgResp=MyHttpReq.GetReturnMsg(params[0],
						Ddsb_detaile_push.this);
				return msgResp;
			} catch (Exception e) {
				return null;
			}
		}
		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(MessageResponse resp) {
			try {
				// The dialog was created in onPreExecute, which runs before this. If the user
				// cancelled it, AsyncTask calls onCancelled instead of this method, so nothing is
				// displayed.
				progressDialog.dismiss();
				if (resp == null) {
					ShowDialog.showAlert(Ddsb_detaile_push.this, "访问超时！请重试！");
					return;
				}
				// success is compared as the string "true". On success message holds the order as
				// JSON; on any other value it carries the error text shown to the user.
				if (resp.success.equals("true")) {
					
					printckinfo=gson.fromJson(resp.message, OrderInfo.class);
					tv_ghdw.setText("购货单位："+printckinfo.CustomerName);
					tv_bz.setText("备注："+printckinfo.Remark);
					tv_kdsj.setText("开单时间："+printckinfo.AddDate);
					tv_sbr.setText("上报人："+printckinfo.UserName+"\t\t\t\t\t"+printckinfo.IsSubmit);
					// Rows are appended to the container without clearing it, so this relies on
					// the request being made once per activity, from onCreate.
					for (int i = 0; i < printckinfo.ProductList.size(); i++) {
						OrderProductInfo productInfo=printckinfo.ProductList.get(i);
						// Each product gets its own row view, inflated without a parent and added
						// in list order; for example, three products yield three rows below the
						// header.
						View view=getLayoutInflater().inflate(R.layout.ddsb_detaile_item, null);
						((TextView) view.findViewById(R.id.ddsb_detaile_itme_tv_cp)).setText(productInfo.ProductName);
						((TextView) view.findViewById(R.id.ddsb_detaile_itme_tv_sl)).setText(productInfo.Count);
						((TextView) view.findViewById(R.id.ddsb_detaile_itme_tv_dj)).setText(productInfo.SendCount);
						contianer.addView(view);
					}
				} else {
					ShowDialog.showAlert(Ddsb_detaile_push.this, resp.message);
				}
			} catch (Exception e) {
				// Failures while filling the views are only logged, so views set before the
				// failure keep their text.
				e.printStackTrace();
				
			}
			
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Ddsb_detaile_push.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog cancels this task with interruption, which
								// also keeps onPostExecute from running.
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
