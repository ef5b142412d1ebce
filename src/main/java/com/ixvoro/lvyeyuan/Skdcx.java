/*
 * Lets the user pick a start date, an end date, a sort order and optionally a customer, then
 * queries a remote receipt-list service and opens Skdcx_List with the result. On creation the two
 * date fields are prefilled and MTcykh fetches the customer list that fills sp_ghdw. Tapping or
 * focusing either date field sets the shared isKs flag and opens a date picker whose callback
 * writes into the chosen field. On submit the date span is checked and MTskdcx sends the query.
 * Both tasks share one LoadingDialog, and each rebinds its cancel listener to itself before
 * showing it.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

public class Skdcx extends ActivityBase implements OnClickListener {

	/**
	 * Formats as yyyy-MM-dd, so output is always 10 characters long, such as 2023-04-05.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * One Calendar is shared by both date fields: showDateDialog seeds it from the field being
	 * edited, and gbdateLis overwrites it with the picked date.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	private EditText et_ks, et_js;
	private Button btn_commit;
	private Spinner sp_ghdw, sp_pxlx;
	private LinearLayout line_cykh;
	private LoadingDialog progressDialog;
	MTskdcx mTskdcx;
	/**
	 * Kept as fields so the dialog cancel listeners can reach whichever task is running.
	 */
	MTcykh mTcykh;
	SpinnerAdapter spinnerAdapter, spinnerPxlx;
	/**
	 * Indexes match the entries of sp_ghdw, because the spinner names are built from this list in
	 * the same order; it stays empty until MTcykh succeeds.
	 */
	List<TjcykhInfo> listCykh = new ArrayList<TjcykhInfo>();
	private Gson gson;
	/**
	 * Tells showDateDialog and gbdateLis which field is being edited: true for et_ks, false for
	 * et_js.
	 */
	private boolean isKs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom-title feature to be requested before setContentView, and
		// setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.skdcx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv = (TextView) findViewById(R.id.tv_title_show);
		tv.setText("收款单查询");

		CommonMethod_1.initTitle(this);
		// The order matters: initData calls getCykh, which uses gson and progressDialog, so
		// initVariable must run first.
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
		// With no input type the soft keyboard does not open, so the date picker is the only way
		// to change the text.
		et_ks.setInputType(InputType.TYPE_NULL);
		et_js = (EditText) findViewById(R.id.et_js);
		et_js.setInputType(InputType.TYPE_NULL);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		sp_ghdw = (Spinner) findViewById(R.id.sp_ghdw);
		sp_pxlx = (Spinner) findViewById(R.id.sp_pxlx);
		line_cykh = (LinearLayout) findViewById(R.id.line_cykh);
	}

	private void initListener() {
		btn_commit.setOnClickListener(this);
		et_ks.setOnClickListener(this);
		// The first tap gives focus and opens the picker here; later taps on an already focused
		// field arrive through onClick instead.
		et_ks.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = true;
					showDateDialog();
				}
			}
		});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = false;
					showDateDialog();
				}
			}
		});
	}

	private void initData() {
		// Prefills the default date range from AAADateUtil.
		et_ks.setText(AAADateUtil.getDate());
		et_js.setText(AAADateUtil.getDateForward(0));

		spinnerAdapter = new SpinnerAdapter(this);
		spinnerPxlx = new SpinnerAdapter(this);
		sp_ghdw.setAdapter(spinnerAdapter);
		sp_pxlx.setAdapter(spinnerPxlx);
		List<String> list = new ArrayList<String>();
		// Item order sets the orderby code sent in uploadData: position 0 becomes "1" and position
		// 1 becomes "2".
		list.add("按时间");
		list.add("按客户");
		spinnerPxlx.resetData(list);
		getCykh();
	}

	private void getCykh() {
		// The account id comes from the login response JSON stored in shared preferences.
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest message = new MessageRequest("K3/CkSk.asmx/SkCustomerList");
		message.add("userid", CommonMethod_Share.getUserId(this));
		message.add("accountid", userInfo.AccountID);
		message.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		mTcykh = new MTcykh();
		mTcykh.execute(message);
	}

	public void onClick(View v) {
		if (v == btn_commit)
			uploadData();

		if (v == et_ks) {
			isKs = true;
			showDateDialog();
		}
		if (v == et_js) {
			isKs = false;
			showDateDialog();

		}
	}

	private void uploadData() {
		// Rejects a span above 365 or below 0 as computed by getDateBetw on the start text then
		// the end text, so a start after the end is refused.
		if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) > 365) {
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		} else if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) < 0) {
			ShowDialog.showToast(this, "日期间隔不能小于0");
		} else {
			UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);

			MessageRequest message = new MessageRequest("K3/CkSk.asmx/SkList");
			message.add("userid", CommonMethod_Share.getUserId(this));
			message.add("accountid", userInfo.AccountID);
			message.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);

			message.add("starttime", CommonMethod_1.getStrFrEdit(et_ks));
			message.add("endtime", CommonMethod_1.getStrFrEdit(et_js));
			// The spinner position is shifted to a 1-based code, so choosing "按客户" at position 1
			// sends "2".
			message.add("orderby", String.valueOf(sp_pxlx.getSelectedItemPosition() + 1));
			// When no customer list was loaded, an empty customer is sent; otherwise the selected
			// spinner index picks the matching FItemID.
			if (listCykh.size() == 0) {
				message.add("customer", "");
			} else {
				message.add("customer", listCykh.get(sp_ghdw.getSelectedItemPosition()).FItemID);
			}

			mTskdcx = new MTskdcx();
			mTskdcx.execute(message);
		}
	}

	private void showDateDialog() {
		if (isKs) {
			// Seeds the picker with the field's current date so the dialog opens on it.
			Date date = AAADateUtil.getShotDateFromStr(et_ks.getText().toString());
			dateAndTime.setTime(date);
		} else {
			Date date = AAADateUtil.getShotDateFromStr(et_js.getText().toString());
			dateAndTime.setTime(date);
		}

		// Calendar.MONTH is zero-based, as is the picker's month argument, so it passes straight
		// through.
		MyDataPickerDialog dialog = new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DATE, dayOfMonth);
			// isKs, set just before the dialog opened, picks the field to update.
			if (isKs) {
				// The formatted string is already 10 characters, so substring(0, 10) keeps all of
				// it.
				String time = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_ks.setText(time);
				String ks = et_js.getText().toString();
			} else {
				String time = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_js.setText(time);
			}
		}

	};

	/**
	 * Loads the customer list for sp_ghdw; when it succeeds the customer row is made visible and
	 * listCykh is replaced.
	 */
	class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... messages) {

			try {
				// Any exception during the request leads to a null return, which onPostExecute
				// reports as a timeout alert.
				MessageResponse resp = MyHttpReq.GetReturnMsg(messages[0], Skdcx.this);
				return resp;
			} catch (Exception e) {
			}
			return null;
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
					ShowDialog.showAlert(Skdcx.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {

						// A message of exactly two characters, as an empty JSON array "[]" would
						// be, leaves the customer row and spinner untouched.
						if (result.message.length() != 2) {
							line_cykh.setVisibility(View.VISIBLE);
							Type typeToken = new TypeToken<List<TjcykhInfo>>() {
							}.getType();
							// The new list replaces listCykh, keeping it aligned with the names
							// passed to spinnerAdapter on the next lines.
							listCykh = gson.fromJson(result.message, typeToken);
							List<String> list = new ArrayList<String>();
							for (TjcykhInfo info : listCykh) {
								list.add(info.FName);
							}
							spinnerAdapter.resetData(list);
						}
					} else {
						ShowDialog.showAlert(Skdcx.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// The shared dialog's cancel listener is rebound here so that cancelling stops
				// this task, not an earlier one.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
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
	 * Runs the receipt query and, when results come back, hands the raw JSON on to Skdcx_List.
	 */
	class MTskdcx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... messages) {

			try {
				MessageResponse resp = MyHttpReq.GetReturnMsg(messages[0], Skdcx.this);
				return resp;
			} catch (Exception e) {
			}
			return null;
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
					ShowDialog.showAlert(Skdcx.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// A two-character message is treated as an empty result and shown as
						// "查询无结果" instead of opening the list.
						if (result.message.length() == 2) {
							ShowDialog.showAlert(Skdcx.this, "查询无结果");
						} else {
							// The unparsed JSON goes in the "skinfo" extra, and Skdcx_List decodes
							// it.
							Intent intent = new Intent(Skdcx.this, Skdcx_List.class);
							intent.putExtra("skinfo", result.message);
							startActivity(intent);
						}
					} else {
						ShowDialog.showAlert(Skdcx.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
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
