/*
 * An Android screen for querying receipts over a date range. On start it fills the two date fields
 * and asks the server for a customer list, whose names go into a spinner. Tapping or focusing a
 * date field opens a date picker that writes back to whichever field isKs selects. The commit
 * button checks the range and sends a SkList_Stat request with the chosen customer's FItemID. A
 * non-empty AccountList in the reply opens Skdcx_List_Zc with the raw JSON. Both requests run in
 * AsyncTasks that share one LoadingDialog and one Gson instance.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.SkInfo_Stat;
import com.ixvoro.lvyeyuan.message.TjcykhInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Skdcx_Zc extends ActivityBase implements OnClickListener{
	 private Button btn_commit;
	 MTskdcx  mTskdcx;
	 /**
	  * Produces exactly ten characters, so the substring(0,10) in onDateSet keeps the whole
	  * formatted date.
	  */
	 DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	 /**
	  * Shared by the picker flow: showDateDialog seeds it from a field, and onDateSet overwrites
	  * its year, month and day with the picked values.
	  */
	 Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	 /**
	  * Chooses the field the picker fills: true means the start field et_ks, false means the end
	  * field et_js. It is set before every showDateDialog call.
	  */
	 private boolean isKs;
	 private EditText et_ks;
	 private EditText et_js;
	 private Gson gson;
	 private LoadingDialog progressDialog;

	 private Spinner sp_ghdw; 
	 MTcykh mTcykh;
	 /**
	  * Kept index-aligned with the spinner rows, because uploadData looks up the selected spinner
	  * position in this list. Any replacement must also reset the adapter in the same order.
	  */
	 List<TjcykhInfo> listCykh = new ArrayList<TjcykhInfo>();
	 SpinnerAdapter spinnerAdapter;
	 private LinearLayout line_cykh;
	 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The custom title feature has to be requested before setContentView, and
			// setFeatureInt can only apply the title layout after it.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
			setContentView(R.layout.skdcx_zc);
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			TextView tv_title_show = (TextView)this.findViewById(R.id.tv_title_show);
			tv_title_show.setText("收款单查询");
			CommonMethod_1.initTitle(this);
			initVariable();
			initView();
			initListener();
			// Order matters: initVariable creates gson and progressDialog before initData calls
			// getCykh, which uses both.
			initData();
			

		}
		private void initVariable() {
			gson = new Gson();
			progressDialog = new LoadingDialog(Skdcx_Zc.this);
			
		}
		
		private void initView() {
			et_ks = (EditText) this.findViewById(R.id.et_ks);
			// With no input type the soft keyboard is not used for typing, so dates reach this
			// field only through the picker.
			et_ks.setInputType(EditorInfo.TYPE_NULL);
			et_js = (EditText) this.findViewById(R.id.et_js);
			et_js.setInputType(EditorInfo.TYPE_NULL);
			btn_commit = (Button)this.findViewById(R.id.btn_commit);
			sp_ghdw = (Spinner)this.findViewById(R.id.sp_ghdw);
			line_cykh = (LinearLayout)this.findViewById(R.id.line_cykh);
		}

		private void initListener() {
			  btn_commit.setOnClickListener(this);
			  et_ks.setOnClickListener(this);
			  // Opening on focus gain covers reaching the field by focus, and the click listener
			  // covers taps on a field that already has focus.
			  et_ks.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus==true){
						isKs = true;
						showDateDialog();
					}
				}
			});
			  et_js.setOnClickListener(this);
			  et_js.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus==true){
						isKs = false;
						showDateDialog();
					}
				}
			});
		}
		
		private void initData() {
			// These two values also become the starttime and endtime of the customer-list request
			// that getCykh sends next.
			et_ks.setText(AAADateUtil.getDate());
			et_js.setText(AAADateUtil.getDateForward(0));
			spinnerAdapter = new SpinnerAdapter(this);
			sp_ghdw.setAdapter(spinnerAdapter);
			getCykh();
		}
		
		/**
		 * Builds the SkCustomerList request. The account id comes from the login reply stored
		 * under "Login_Resp", and the user and role come from shared storage.
		 */
		private void getCykh(){
			UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Skdcx_Zc.this,
					"Login_Resp"), UserInfo.class);
			MessageRequest req = new MessageRequest("K3/CkSk.asmx/SkCustomerList");
			req.add("userid", CommonMethod_Share.getUserId(this));
			req.add("accountid", userInfo.AccountID);
			req.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
			req.add("starttime", CommonMethod_1.getStrFrEdit(et_ks));
			req.add("endtime", CommonMethod_1.getStrFrEdit(et_js));
			mTcykh = new MTcykh();
			mTcykh.execute(req);
		}

		@Override
		public void onClick(View v) {
			// Separate ifs are used, but v is a single view, so at most one branch runs per click.
			if(v==btn_commit){
				uploadData();
			}
			if (v == et_ks) {
				isKs = true;
				showDateDialog();
			}
			if (v == et_js) {
				isKs =false;
				showDateDialog(); 
			}
		}
		
		private void uploadData(){
			// The range check needs the day difference to be between 0 and 365 inclusive. A result
			// above 365 or below 0 shows a toast and sends nothing.
			if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))>365)
			{
				ShowDialog.showToast(Skdcx_Zc.this, "日期间隔不能超过365天");
				return;
			}
			if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))<0)
			{
				ShowDialog.showToast(Skdcx_Zc.this, "日期间隔不能小于0");
				return;
			}
			UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Skdcx_Zc.this,
					"Login_Resp"), UserInfo.class);
			MessageRequest req = new MessageRequest("K3/CkSk.asmx/SkList_Stat");
			req.add("userid", CommonMethod_Share.getUserId(this));
			req.add("accountid", userInfo.AccountID);
			req.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
			req.add("starttime", CommonMethod_1.getStrFrEdit(et_ks));
			req.add("endtime", CommonMethod_1.getStrFrEdit(et_js));
			// An empty list means no customers were loaded, so the request goes out with an empty
			// customer value instead of indexing the spinner.
			if(listCykh.size()==0){
				req.add("customer", "");
			}else{
				req.add("customer", listCykh.get(sp_ghdw.getSelectedItemPosition()).FItemID);
			}
			mTskdcx = new MTskdcx();
			mTskdcx.execute(req);
		}
		

		
		
		/**
		 * Parses the target field into dateAndTime so the picker opens on the date already shown.
		 * Calendar.MONTH is zero-based, which is the same as DatePickerDialog.
		 */
		private void showDateDialog() {
			if (isKs) {
				Date date = AAADateUtil.getShotDateFromStr(et_ks.getText().toString());
				dateAndTime.setTime(date);
			} else {
				Date date = AAADateUtil.getShotDateFromStr(et_js.getText().toString());
				dateAndTime.setTime(date);
			}
			DatePickerDialog gghdatepicker = new MyDataPickerDialog(this,
					DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis,
					dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH),
					dateAndTime.get(Calendar.DAY_OF_MONTH));
			gghdatepicker.show();
		}

		DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// The picker reports a zero-based month, which matches Calendar.MONTH, so no
				// adjustment is needed.
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, month);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				if (isKs) {
					String date = fmtDateAndTime.format(dateAndTime.getTime()).substring(0,10);
					et_ks.setText(date);
					et_js.getText().toString();
				} else {
					String date = fmtDateAndTime.format(dateAndTime.getTime()).substring(0,10);
					et_js.setText(date);
				}
			}
		};
		
		/**
		 * Fetches the customer list in the background and fills listCykh and the spinner on the UI
		 * thread.
		 */
		class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

			@Override
			protected MessageResponse doInBackground(MessageRequest... req) {
				MessageResponse message = null;
				try {
					// Any failure leaves message null, which onPostExecute reports as a timeout
					// alert.
					message = MyHttpReq.GetReturnMsg(req[0], Skdcx_Zc.this);
				} catch (Exception e) {
				}
				return message;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(MessageResponse message) {
				try {
					progressDialog.dismiss();
					if (null == message) {
						ShowDialog.showAlert(Skdcx_Zc.this, "访问超时！请重试！");
						return;
					} else if (message.success.equals("true")) {
						// A message of exactly two characters ends here, leaving the customer row
						// hidden and listCykh empty.
						if(message.message.length()==2){
							return;
						}
						line_cykh.setVisibility(View.VISIBLE);
						Type typeOfT = new TypeToken<List<TjcykhInfo>>() {
						}.getType();
						// Replacing listCykh and then resetting the adapter with names taken in
						// the same loop order keeps spinner positions matching list indexes.
						listCykh = gson.fromJson(message.message, typeOfT);
						List<String> list = new ArrayList<String>();
						for(TjcykhInfo info : listCykh){
							list.add(info.FName);
						}
						spinnerAdapter.resetData(list);
					} else {
						ShowDialog.showAlert(Skdcx_Zc.this, message.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
				try {
					// Cancelling the loading dialog cancels this task. AsyncTask then calls
					// onCancelled instead of onPostExecute.
					progressDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mTcykh.cancel(true);
						}
					});
					progressDialog.setMsg("正在初始化数据...");
					progressDialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

 /**
  * Runs the receipt statistics query and either opens the list screen or reports that there is no
  * result.
  */
 class MTskdcx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... req) {
			MessageResponse message = null;
			try {
				message = MyHttpReq.GetReturnMsg(req[0], Skdcx_Zc.this);
			} catch (Exception e) {
			}
			return message;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();

		}

		@Override
		protected void onPostExecute(MessageResponse message) {
			try {
				progressDialog.dismiss();
				if (null == message) {
					ShowDialog.showAlert(Skdcx_Zc.this, "访问超时！请重试！");
					return;
				} else if (message.success.equals("true")) {
					// The reply is parsed here only to test whether AccountList has entries. The
					// list screen receives the raw JSON string under "skinfo" and reads it itself.
					SkInfo_Stat stat = gson.fromJson(message.message, SkInfo_Stat.class);
					if(stat.AccountList.size()>0){
						Intent intent = new Intent(Skdcx_Zc.this, Skdcx_List_Zc.class);
						intent.putExtra("skinfo", message.message);
						startActivity(intent);
					}else{
						ShowDialog.showAlert(Skdcx_Zc.this, "查询无结果");
					}
				} else {
					ShowDialog.showAlert(Skdcx_Zc.this, message.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// This replaces the cancel listener set by MTcykh on the shared dialog, so
				// cancelling now stops this query task instead.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTskdcx.cancel(true);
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
