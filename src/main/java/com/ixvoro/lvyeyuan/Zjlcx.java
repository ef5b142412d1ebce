/*
 * Shows plan and completion figures for a date range chosen in two date fields, and runs one
 * search as soon as the screen opens, using today's dates from AAADateUtil. Both fields refuse
 * typing and open a date picker. The shared isKs flag records which field opened the picker, so
 * onDateSet knows where to write the chosen date. searchData builds a request from the stored
 * login data and the field texts, then runs it on an MTzccx task. That task turns the reply into
 * adapter rows.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zccx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PlanSearchInfo_ZJL;
import com.ixvoro.lvyeyuan.message.SearchEntity;
import com.ixvoro.lvyeyuan.message.SearchField;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//总经理查询
public class Zjlcx extends ActivityBase implements View.OnClickListener {

	ListView listView;
	TextView tv_date;
	TextView tv_info;
	private Button btn_search;
	private EditText et_ks;
	private EditText et_js;
	/**
	 * True while the start field is the picker target; set before every showDateDialog call and
	 * read again in onDateSet.
	 */
	private boolean isKs;
	/**
	 * The pattern always prints ten characters, so the substring(0, 10) calls in onDateSet keep
	 * the whole string.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by showDateDialog, which seeds it from a field, and onDateSet, which overwrites year,
	 * month and day.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	Gson gson;
	MTzccx mTzccx;
	private LoadingDialog progressDialog;
	private Zccx_Adapter data_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws; the custom
		// title layout is attached right after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.zjlcx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		((TextView) (findViewById(R.id.tv_title_show))).setText("总经理查询");
		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		data_list = new Zccx_Adapter(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.main_list);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_info = (TextView) findViewById(R.id.tv_info);
		et_ks = (EditText) findViewById(R.id.et_ks);
		et_js = (EditText) findViewById(R.id.et_js);
		// TYPE_NULL keeps the soft keyboard away, so the dates can only come from the picker.
		et_ks.setInputType(InputType.TYPE_NULL);
		et_js.setInputType(InputType.TYPE_NULL);
		btn_search = (Button) findViewById(R.id.btn_search);
	}

	private void initListener() {
		btn_search.setOnClickListener(this);
		et_ks.setOnClickListener(this);
		// The focus listener handles the first tap, which only gives the field focus; the click
		// listener handles later taps on an already focused field.
		et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = true;
					showDateDialog();
				}
			}
		});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = false;
					showDateDialog();
				}
			}
		});
	}

	private void initData() {
		et_ks.setText(AAADateUtil.getDate());
		et_js.setText(AAADateUtil.getDateForward(0));
		// The adapter is attached before the first search so that resetData in onPostExecute fills
		// the visible list.
		listView.setAdapter(data_list);
		searchData();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_search) {
			searchData();
		}
		if (v == et_ks) {
			isKs = true;
			showDateDialog();
		}
		if (v == et_js) {
			isKs = false;
			showDateDialog();
		}
	}

	private void searchData() {
		// Login details are read again from shared storage as JSON on each search rather than
		// cached.
		UserInfo u = gson.fromJson(CommonMethod_Share.getFrShare(this,
				"Login_Resp"), UserInfo.class);
		MessageRequest mTempReq = new MessageRequest(
				"Plan/PlanSearch.asmx/PlanSearchZJL");
		mTempReq.add("userid", CommonMethod_Share.getUserId(this));
		mTempReq.add("accountid", u.AccountID);
		mTempReq.add("roleid", CommonMethod_Share
				.getUserRole(myActivity).RoleID);
		mTempReq.add("day", CommonMethod_1.getStrFrEdit(et_ks));
		mTempReq.add("endday", CommonMethod_1.getStrFrEdit(et_js));
		// An AsyncTask can execute only once, so each search makes a new task; the field keeps the
		// latest one for the cancel listener.
		mTzccx = new MTzccx();
		mTzccx.execute(new MessageRequest[] { mTempReq });
	}

	private void showDateDialog() {
		if (isKs) {
			// The picker opens on the date already in the chosen field.
			Date d = CommonMethod_1.getShotDateFromStr(et_ks.getText()
					.toString());
			dateAndTime.setTime(d);
		} else {
			Date d = CommonMethod_1.getShotDateFromStr(et_js.getText()
					.toString());
			dateAndTime.setTime(d);
		}

		// Calendar months are zero-based; the picker takes and returns that same base, so
		// onDateSet stores monthOfYear unchanged.
		new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime
				.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	class MTzccx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any failure becomes null, which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], Zjlcx.this);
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
				// The loading dialog is dismissed first, before any branch that returns.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Zjlcx.this, "访问超时！请重试！");
					return;
				}
				// success is a string flag; on anything but "true", message is shown as the error
				// text.
				if (result.success.equals("true")) {
					PlanSearchInfo_ZJL info = gson.fromJson(result.message,
							PlanSearchInfo_ZJL.class);
					// For counts 3 and 5 this shows "上报计划3人 上报总结5人".
					tv_info.setText("上报计划" + info.AddTargetCount + "人 上报总结"
							+ info.AddCompletionCount + "人");

					// Row order is month, day, product header, products, task header, tasks; for
					// example 2 products and no tasks give 2 + 1 + 2 + 1 = 6 rows.
					List<SearchEntity> SearchEntitys = new ArrayList<SearchEntity>();

					SearchEntity month = new SearchEntity();
					month.Name = info.MonthPlan.Name;
					month.Target = info.MonthPlan.Target;
					month.Completion = info.MonthPlan.Completion;
					SearchEntitys.add(month);

					SearchEntity day = new SearchEntity();
					day.Name = info.DayPlan.Name;
					day.Target = info.DayPlan.Target;
					day.Completion = info.DayPlan.Completion;
					SearchEntitys.add(day);

					// A header row sets only Type; an empty list adds "（无）" to its label but still
					// adds the header.
					SearchEntity chhead = new SearchEntity();
					if (info.ProductList.size() == 0) {
						chhead.Type = "关键产品\n（无）";
					} else {
						chhead.Type = "关键产品";
					}
					SearchEntitys.add(chhead);
					for (SearchField child : info.ProductList) {
						SearchEntity f = new SearchEntity();
						f.Name = child.Name;
						f.Target = child.Target;
						f.Completion = child.Completion;
						SearchEntitys.add(f);
					}

					// A fresh entity is needed because the product header is already in the list.
					chhead = new SearchEntity();
					if (info.TaskList.size() == 0) {
						chhead.Type = "关键事项\n（无）";
					} else {
						chhead.Type = "关键事项";
					}
					SearchEntitys.add(chhead);
					for (SearchField child : info.TaskList) {
						SearchEntity f = new SearchEntity();
						f.Name = child.Name;
						f.Target = child.Target;
						f.Completion = child.Completion;
						SearchEntitys.add(f);
					}
					data_list.resetData(SearchEntitys);
				} else {
					ShowDialog.showAlert(Zjlcx.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancelling the loading dialog cancels the current task; AsyncTask then calls
				// onCancelled instead of onPostExecute.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mTzccx.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 选定日期后写入开始或结束日期框
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// isKs, set by whichever field opened the picker, selects which field gets the
			// formatted date.
			if (isKs) {
				String kssj = fmtDateAndTime.format(dateAndTime.getTime())
						.substring(0, 10);
				et_ks.setText(kssj);
			} else {
				String jssj = fmtDateAndTime.format(dateAndTime.getTime())
						.substring(0, 10);
				et_js.setText(jssj);
			}
		}
	};

}
