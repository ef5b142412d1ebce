/*
 * Shows a ranked list (SortList) for one chosen day, with overall Target and Completion figures
 * above it. searchData posts the day to the ranking service and writes it into tv_date.
 * showDateDialog seeds the picker from tv_date, and the picker callback searches again. The hasexe
 * flag is reset by the date button and set by the callback, which limits each dialog to a single
 * search. SortTask performs the request in the background and, on success, fills the summary text
 * views and a new Dqph_Adapter.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Dqph_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PlanSortInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dqph extends ActivityBase implements View.OnClickListener {
	Gson gson;
	private Button btn_date;
	ListView listView;
	TextView tv_date, tv_info, tv_jtmb, tv_sjdc;
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	SortTask sortTask;
	private Dqph_Adapter data_list;
	private LoadingDialog progressDialog;
	/**
	 * False before each dialog opens. The first onDateSet sets it, and later calls for the same
	 * dialog are ignored. The initial load in initData does not use it.
	 */
	boolean hasexe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dqph);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView titleView = (TextView) findViewById(R.id.tv_title_show);
		titleView.setText("各区日目标达成");

		btn_date = CommonMethod_1.initButtonTitle(this);
		btn_date.setText("日期");

		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		data_list = new Dqph_Adapter(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.main_list);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_jtmb = (TextView) findViewById(R.id.tv_jtmb);
		tv_sjdc = (TextView) findViewById(R.id.tv_sjdc);
	}

	private void initListener() {
		btn_date.setOnClickListener(this);
	}

	private void initData() {
		listView.setAdapter(data_list);
		searchData(AAADateUtil.getDate());
	}

	@Override
	public void onClick(View v) {
		if (v == btn_date) {
			// Reset here, not in onDateSet, so each newly opened dialog can trigger exactly one
			// search.
			hasexe = false;
			showDateDialog();
		}
	}

	private void searchData(String date) {
		UserInfo USER = gson.fromJson(
				CommonMethod_Share.getFrShare(this, "Login_Resp"),
				UserInfo.class);
		MessageRequest ask = new MessageRequest("Plan/PlanSort.asmx/PlanSortDQ");
		ask.add("userid", CommonMethod_Share.getUserId(this));
		ask.add("accountid", USER.AccountID);
		ask.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		ask.add("day", date);
		// showDateDialog parses this text back into a date, so it must stay in a format
		// AAADateUtil.getShotDateFromStr accepts.
		tv_date.setText(date);
		sortTask = new SortTask();
		sortTask.execute(ask);
	}

	private void showDateDialog() {
		Date dt = AAADateUtil.getShotDateFromStr(tv_date.getText().toString());
		dateAndTime.setTime(dt);
		new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// A four-digit year gives exactly 10 characters, so the substring keeps the whole
			// yyyy-MM-dd string.
			String date = fmtDateAndTime.format(dateAndTime.getTime()).substring(
					0, 10);
			// the picker may report the same date more than once; search only once per dialog
			if (!hasexe) {
				hasexe = true;
				searchData(date);
			}
		}
	};

	class SortTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		protected MessageResponse doInBackground(MessageRequest... requests) {
			try {
				return MyHttpReq.GetReturnMsg(requests[0], Dqph.this);
			} catch (Exception e) {
				// All exceptions become null, which onPostExecute reports with the timeout alert.
				return null;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Dqph.this, "访问超时！请重试！");
					return;
				}
				if (result.success.equals("true")) {
					PlanSortInfo info = gson.fromJson(result.message,
							PlanSortInfo.class);
					// The summary fields are set before the list. If handling SortList throws, the
					// header already shows the new figures while the catch below only logs the
					// exception.
					tv_info.setText("上报计划" + info.AddTargetCount + "人 上报总结"
							+ info.AddCompletionCount + "人");
					tv_jtmb.setText(info.Target);
					tv_sjdc.setText(info.Completion);
					// A freshly constructed adapter is attached for every successful result
					// instead of reusing the one from initVariable.
					data_list = new Dqph_Adapter(Dqph.this);
					listView.setAdapter(data_list);
					data_list.resetData(info.SortList);
				} else {
					ShowDialog.showAlert(Dqph.this, result.message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		protected void onPreExecute() {
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							// Cancelling the loading dialog cancels the latest sortTask. AsyncTask
							// then skips onPostExecute, so neither the summary nor the list
							// changes.
							public void onCancel(DialogInterface arg0) {
								sortTask.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
