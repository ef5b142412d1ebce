/*
 * Shows the disease, pest and weed entries for one crop, chosen by three category buttons, and
 * opens a detail screen for a tapped entry. initData posts one request for the crop's entries;
 * DdReq parses the reply into lsilltype and shows the first category. Each button click filters
 * lsilltype on the client into lstemp and a parallel list of names for the adapter. The item click
 * listener relies on that parallel order to map a row position back to an entry ID.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zbzs_bchlx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CropIllType;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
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

public class Zwbcclx extends ActivityBase {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zwbcclx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView title=(TextView)this.findViewById(R.id.tv_title_show);
		// The "id" extra identifies the crop for the request, and "name" becomes the screen title.
		CropID=this.getIntent().getStringExtra("id");
		name = this.getIntent().getStringExtra("name");
		title.setText(name);
		
		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		// initVariable must precede initData, because DdReq uses gson and the adapter it creates.
		initData();
	}
	private LoadingDialog progressDialog;
	private Gson gson;
	private String CropID = "";
	private String name="";
	private void initVariable() {

		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		dataAdapter = new Zbzs_bchlx_Adapter(this);
	}

	private Button btn_bh;
	private Button btn_ch;
	private Button btn_zc;
	private ListView listv;

	private void initView() {
		btn_bh = (Button) findViewById(R.id.zwbcc_btn_bh);
		btn_ch = (Button) findViewById(R.id.zwbcc_btn_ch);
		btn_zc = (Button) findViewById(R.id.zwbcc_btn_zc);
		listv=(ListView)findViewById(R.id.listv);
	}

	private void initListener() {
		btn_bh.setOnClickListener(onclk);
		btn_ch.setOnClickListener(onclk);
		btn_zc.setOnClickListener(onclk);
		listv.setOnItemClickListener(onitemclk);
	}
	AdapterView.OnItemClickListener onitemclk=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
			Intent i=new Intent(Zwbcclx.this,Zbzs_bch_detaile.class);
			i.putExtra("id", lstemp.get(position).ID);
			startActivity(i);
		}
	};
	private void initData() {

		UserInfo ui = gson.fromJson(
				CommonMethod_Share.getFrShare(Zwbcclx.this, "Login_Resp"),
				UserInfo.class);

		MessageRequest mr = new MessageRequest("ZBZS/Crop.asmx/GetList");
		// The account ID comes from the login response stored in shared preferences under
		// "Login_Resp".
		mr.add("AccountID", ui.AccountID);
		mr.add("UserID", CommonMethod_Share.getUserId(Zwbcclx.this));
		mr.add("CropID", CropID);
		// IllType is sent empty; the category split is done later on the client in setLsAda.
		mr.add("IllType", "");

		DdReq dr = new DdReq();
		dr.execute(mr);

	}

	/**
	 * lsilltype holds every entry returned by the server; lstemp holds only the entries of the
	 * selected category.
	 */
	private List<CropIllType> lsilltype=new ArrayList<CropIllType>();
	private List<CropIllType> lstemp=new ArrayList<CropIllType>();
	View.OnClickListener onclk = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// All three backgrounds are reset first, so only the clicked button ends up
			// highlighted.
			btn_bh.setBackgroundResource(R.color.main_bgcolor);
			btn_ch.setBackgroundResource(R.color.main_bgcolor);
			btn_zc.setBackgroundResource(R.color.main_bgcolor);
			if (arg0 == btn_bh) {
				btn_bh.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
				
				// These labels must match the IllType text returned by the server exactly, since
				// setLsAda compares with equals.
				setLsAda("病害");
			}
			if (arg0 == btn_ch) {
				btn_ch.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
				setLsAda("虫害");
			}
			if (arg0 == btn_zc) {
				btn_zc.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
				setLsAda("杂草");
			}
		}

	};

	private Zbzs_bchlx_Adapter dataAdapter;

	private void setLsAda(String lx) {
		
		// A fresh list is built on each call, so lstemp always matches the names given to the
		// adapter, index for index.
		lstemp=new ArrayList<CropIllType>();
		List<String>lss=new ArrayList<String>();
		for (int i = 0; i < lsilltype.size(); i++) {
			CropIllType illtype=lsilltype.get(i);
			
			// For example, server entries of types 病害, 虫害, 病害 filtered by 病害 give two rows, and
			// row 1 maps to the third server entry.
			if (illtype.IllType.equals(lx)) {
				lstemp.add(illtype);
				lss.add(illtype.IllName);
			}
		}
		
		dataAdapter.resetData(lss);
		// The adapter is set again after each reset so the list redraws with the new category.
		listv.setAdapter(dataAdapter);
	}

	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		/**
		 * Each task creates its own dialog in onPreExecute and dismisses it in onPostExecute.
		 */
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse resp = MyHttpReq.GetReturnMsg(params[0],
						Zwbcclx.this);
				return resp;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse msg) {

			try {
				progressDialog.dismiss();

				if (msg == null) {
					ShowDialog.showAlert(Zwbcclx.this, "访问超时！请重试！");
				} else {
					if (msg.success.equals("true")) {
						Log.i("tag", msg.message);
						// A TypeToken is needed because Gson cannot infer the element type of a
						// generic List from a plain class.
						lsilltype = gson.fromJson(msg.message,new TypeToken<List<CropIllType>>(){}.getType());
						// After loading, the list starts on the 病害 category.
						setLsAda("病害");
						
					} else {
						ShowDialog.showAlert(Zwbcclx.this, msg.message);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Zwbcclx.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the dialog cancels this task with interruption, so
						// onPostExecute does not run.
						cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
}
