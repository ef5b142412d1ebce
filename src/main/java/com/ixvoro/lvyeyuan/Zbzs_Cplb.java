/*
 * Shows the product categories returned by ZBZS/Product.asmx/GetTypeList in a list. When a
 * category is tapped, it fetches that category's products from GetList and opens Zbzs_Cp with the
 * raw JSON. Both requests carry the user id and the AccountID parsed from the login JSON stored
 * under "Login_Resp". Each request runs on its own AsyncTask, which shows the shared LoadingDialog
 * before the call and dismisses it afterwards. Cancelling the dialog cancels whichever task the
 * field for that request type currently holds.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.ProductType_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.ProductType;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Zbzs_Cplb extends ActivityBase implements OnClickListener {

	ProductType_Adapter cplb_Adapter;
	ListView listView;
	private Gson gson;
	LoadingDialog progressDialog;
	MTallcycp mTallcycp;
	MTallcycp2 mTallcycp2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cycpgl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView textView = (TextView) findViewById(R.id.tv_title_show);
		textView.setText("产品类别");
		CommonMethod_1.initTitle(this);

		// The order matters: initView binds cplb_Adapter and initData uses gson, and both are
		// created in initVariable.
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		cplb_Adapter = new ProductType_Adapter(this);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(cplb_Adapter);
	}

	private void initListener() {

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A fresh task is built for every tap because an AsyncTask instance can be
				// executed only once; the field keeps the latest one so the dialog's cancel
				// listener can reach it.
				mTallcycp2 = new MTallcycp2();
				String login_resq_json = CommonMethod_Share.getFrShare(
						Zbzs_Cplb.this, "Login_Resp");
				UserInfo user = gson.fromJson(login_resq_json,
						UserInfo.class);

				MessageRequest messageRequest = new MessageRequest(
						"ZBZS/Product.asmx/GetList");
				messageRequest.add("userid", CommonMethod_Share
						.getUserId(Zbzs_Cplb.this));
				messageRequest.add("accountid", user.AccountID);
				// position indexes the adapter's datalist directly, so the tapped row's Code
				// becomes the TypeCode filter sent to the server.
				messageRequest.add("TypeCode",
						cplb_Adapter.datalist.get(position).Code);
				mTallcycp2.execute(messageRequest);

			}
		});
	}

	private void initData() {
		mTallcycp = new MTallcycp();
		String login_resq_json = CommonMethod_Share.getFrShare(this,
				"Login_Resp");
		UserInfo user = gson.fromJson(login_resq_json, UserInfo.class);

		MessageRequest messageRequest = new MessageRequest(
				"ZBZS/Product.asmx/GetTypeList");
		messageRequest.add("userid", CommonMethod_Share.getUserId(this));
		messageRequest.add("accountid", user.AccountID);
		mTallcycp.execute(messageRequest);
	}

	// 获得产品类别列表
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Any exception from the HTTP call becomes a null result, which onPostExecute reports
			// as a timeout alert.
			try {
				return MyHttpReq.GetReturnMsg(params[0],
						Zbzs_Cplb.this);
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
					ShowDialog.showAlert(Zbzs_Cplb.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// Only the literal string "true" counts as success; message then holds a JSON
					// array of ProductType, parsed through a TypeToken so Gson knows the element
					// type.
					Type listType = new TypeToken<List<ProductType>>() {
					}.getType();
					List<ProductType> layerInfos =  gson.fromJson(
							result.message, listType);
					// An empty array leaves the list as it was and only shows an alert.
					if (layerInfos.size() == 0) {
						ShowDialog.showAlert(Zbzs_Cplb.this, "无产品类别");
					} else {
						
						cplb_Adapter.resetData(layerInfos);
					}
				} else {
					// On a non-success response the server's own message text is shown to the
					// user.
					ShowDialog.showAlert(Zbzs_Cplb.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling through the dialog targets the mTallcycp field, which is the
						// most recently created category task.
						mTallcycp.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// /依据产品类别获得产品列表
	class MTallcycp2 extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Zbzs_Cplb.this);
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
				// The dialog is dismissed first so it closes whatever the outcome, including an
				// exception later in this block.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Zbzs_Cplb.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					Type listType = new TypeToken<List<ProductType>>() {
					}.getType();
					List<ProductType> layerInfos = (List<ProductType>) gson
							.fromJson(result.message, listType);
					if (layerInfos.size() == 0) {
						ShowDialog.showAlert(Zbzs_Cplb.this, "此类别下无产品");
					} else {
						Intent intent = new Intent(Zbzs_Cplb.this,
								Zbzs_Cp.class);
						// The list is parsed here only to check that it is non-empty; Zbzs_Cp
						// receives the unparsed JSON string.
						intent.putExtra("productinfo", result.message);
						startActivity(intent);
					}
				} else {
					ShowDialog.showAlert(Zbzs_Cplb.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// This listener replaces the one set by the category task, so the shared
						// dialog now cancels the product-list task.
						mTallcycp2.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

}
