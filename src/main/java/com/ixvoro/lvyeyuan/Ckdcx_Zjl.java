/*
 * Screen that collects a start date, an end date and an optional customer, queries outbound-order
 * statistics for that range and opens Ckdcx_List_Zjl with the raw JSON reply. On creation it
 * fetches the customer list through MTcykh and fills the spinner, keeping listCykh in the same
 * order as the spinner rows. Tapping or focusing either date field sets isKs and opens one shared
 * date picker, whose callback writes into whichever field isKs names. The commit button checks the
 * day gap, builds the request and runs MTskdcx. Both tasks share one LoadingDialog.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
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

/**
 * Acts as its own click listener for the commit button and both date fields, telling them apart by
 * reference in onClick.
 */
public class Ckdcx_Zjl extends ActivityBase implements View.OnClickListener {

	private EditText et_ks;
	private EditText et_js;
	private Button btn_commit;
	private Spinner sp_ghdw;
	private LinearLayout line_cykh;
	private LoadingDialog progressDialog;
	private Gson gson;
	/**
	 * Produces ten-character dates such as 2024-03-05, the form written back into the date fields.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reused by every picker session: seeded from the field being edited, then overwritten with
	 * the chosen date.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	MTskdcx mTskdcx;
	MTcykh mTcykh;
	SpinnerAdapter spinnerAdapter;
	/**
	 * Starts empty, so a query sent before the customer list arrives uses an empty
	 * searchaccountid.
	 */
	List<TjcykhInfo> listCykh = new ArrayList<TjcykhInfo>();
	/**
	 * True while the start field is being edited, false for the end field; showDateDialog and the
	 * date callback both read it.
	 */
	private boolean isKs;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
		// custom title layout is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.ckdcx_zjl);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_show);
		tv_title.setText("出库单查询");
		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		et_ks = (EditText) findViewById(R.id.et_ks);
		// TYPE_NULL keeps the soft keyboard closed, so dates can only be entered through the
		// picker.
		et_ks.setInputType(InputType.TYPE_NULL);
		et_js = (EditText) findViewById(R.id.et_js);
		et_js.setInputType(InputType.TYPE_NULL);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		sp_ghdw = (Spinner) findViewById(R.id.sp_ghdw);
		line_cykh = (LinearLayout) findViewById(R.id.line_cykh);
	}

	private void initListener() {
		btn_commit.setOnClickListener(this);
		et_ks.setOnClickListener(this);
		// The focus listener opens the picker when the field gains focus; the click listener
		// covers later taps while it already has focus.
		et_ks.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					isKs = true;
					showDateDialog();
				}
			}
		});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					isKs = false;
					showDateDialog();
				}				
			}
		});
	}

	private void initData() {
		et_ks.setText(AAADateUtil.getDate());
		et_js.setText(AAADateUtil.getDateForward(0));
		spinnerAdapter = new SpinnerAdapter(this);
		sp_ghdw.setAdapter(spinnerAdapter);
		getCykh();
	}

	private void getCykh() {

		// Login details are stored as JSON under Login_Resp and parsed again on each request to
		// read AccountID.
		UserInfo lr = gson.fromJson(
				CommonMethod_Share.getFrShare(this, "Login_Resp"),
				UserInfo.class);
		MessageRequest sRequest = new MessageRequest(
				"K3/CkSk.asmx/CkCustomerList");
		sRequest.add("userid", CommonMethod_Share.getUserId(this));
		sRequest.add("accountid", lr.AccountID);
		sRequest.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);

		mTcykh = new MTcykh();
		mTcykh.execute(sRequest);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_commit)
			uploadData();
		if(v == et_ks){
			isKs = true;
			showDateDialog();
		}
		if(v == et_js){
			isKs = false;
			showDateDialog();
		}
	}

	private void uploadData() {
		// The gap comes from getDateBetw on the two field strings: a result of 366 shows the first
		// toast, -1 shows the second, and 0 to 365 sends the query.
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) > 365)
			ShowDialog.showToast(Ckdcx_Zjl.this,
					"日期间隔不能超过365天");
		else if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) < 0)
			ShowDialog.showToast(Ckdcx_Zjl.this,
					"日期间隔不能小于0");
		else{
			UserInfo lr = gson.fromJson(
					CommonMethod_Share.getFrShare(this, "Login_Resp"),
					UserInfo.class);
			MessageRequest mRequest = new MessageRequest(
					"K3/CkSk.asmx/CkList_Stat_ZJL");
			mRequest.add("userid", CommonMethod_Share.getUserId(this));
			mRequest.add("accountid", lr.AccountID);
			mRequest.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
			mRequest.add("starttime",
					CommonMethod_1.getStrFrEdit(et_ks));
			mRequest.add("endtime",
					CommonMethod_1.getStrFrEdit(et_js));
			// 客户
			if (listCykh.size() == 0) 
				mRequest.add("searchaccountid", "");
			else 
				mRequest.add("searchaccountid",
						listCykh.get(sp_ghdw.getSelectedItemPosition()).FItemID);
			mTskdcx = new MTskdcx();
			mTskdcx.execute(mRequest);
		}
	
	}

	private void showDateDialog(){
		if(isKs){
			// Seeds the picker with the field's current date so it opens on that day rather than
			// today.
			Date date0 = AAADateUtil.getShotDateFromStr(et_ks.getText().toString());
			dateAndTime.setTime(date0);
		}else{
			Date date1 = AAADateUtil.getShotDateFromStr(et_js.getText().toString());  
			dateAndTime.setTime(date1);
		}
			
		// Calendar months are zero-based, the same as DatePicker, so MONTH is passed unchanged.
		MyDataPickerDialog mgbDatePicker = new MyDataPickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,gbdateLis,dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
		mgbDatePicker.show();
	}
	
	DatePickerDialog.OnDateSetListener  gbdateLis = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			// Only year, month and day are set; the other Calendar fields keep their earlier
			// values but are dropped by the yyyy-MM-dd format.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if(isKs){
				String str0 = fmtDateAndTime.format(dateAndTime.getTime()).substring(0,10);
				et_ks.setText(str0);
				String stre = et_js.getText().toString();
			}else{
				String str0 = fmtDateAndTime.format(dateAndTime.getTime()).substring(0,10);
				et_js.setText(str0);
			}
		}
	};
	
	/**
	 * Background task that loads the customer list for the spinner and reveals line_cykh once
	 * customers are returned.
	 */
	class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected void onPreExecute() {

			try {
				// The dialog is shared, so each task installs its own cancel listener; cancelling
				// the dialog stops whichever task set it last.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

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

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				// doInBackground returns null on any exception, so every network failure shows the
				// same timeout alert.
				if (result == null) {
					ShowDialog.showAlert(Ckdcx_Zjl.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// A message of exactly two characters is treated as no customers: the row
						// stays in its current visibility and the spinner stays unchanged.
						if (result.message.length() != 2) {
							line_cykh.setVisibility(View.VISIBLE);
							Type t = new TypeToken<List<TjcykhInfo>>() {
							}.getType();
							// Replaces listCykh wholesale, so later spinner positions index this
							// new list.
							listCykh = gson.fromJson(result.message, t);						
							List<String> list1 = new ArrayList<String>();
							for (TjcykhInfo item : listCykh) {	
								list1.add(item.FName);
							}
							spinnerAdapter.resetData(list1);
						}

					} else {
						ShowDialog.showAlert(Ckdcx_Zjl.this, result.message);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Ckdcx_Zjl.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Background task that sends the statistics query and hands a non-trivial reply to the list
	 * screen.
	 */
	class MTskdcx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected void onPreExecute() {

			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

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

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Ckdcx_Zjl.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// Messages of two characters or fewer count as an empty result and show
						// the no-results alert instead of opening the list.
						if (result.message.length() > 2) {
							Intent skdIntent = new Intent(Ckdcx_Zjl.this,
									Ckdcx_List_Zjl.class);
							// The JSON string is passed unparsed under the key ckinfo.
							skdIntent.putExtra("ckinfo", result.message);
							startActivity(skdIntent);

						} else {
							ShowDialog.showAlert(Ckdcx_Zjl.this, "查询无结果");
						}
					} else {
						ShowDialog.showAlert(Ckdcx_Zjl.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception, including a timeout, becomes a null result that onPostExecute
				// handles.
				return MyHttpReq.GetReturnMsg(params[0], Ckdcx_Zjl.this);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
