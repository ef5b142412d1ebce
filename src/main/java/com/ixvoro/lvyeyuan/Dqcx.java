/*
 * Shows one day's plan search results for the current user and lets the user pick another day.
 * searchData posts a request for a day and writes that day into tv_date. showDateDialog reads
 * tv_date back to seed the picker, and the picker's callback calls searchData again, so tv_date is
 * the shared record of the day on screen. SearchTask runs the request off the main thread. It then
 * flattens the response into one list of SearchEntity rows for Dqcx_Adapter and fills the
 * head-count line in tv_info.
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

import com.ixvoro.lvyeyuan.adapter.Dqcx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PlanSearchInfo_DQJL;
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

public class Dqcx extends ActivityBase implements View.OnClickListener {
	Gson gson;
	private Button btn_date;
	ListView listView;
	TextView tv_date, tv_info;
	/**
	 * Produces the yyyy-MM-dd strings that searchData sends as the "day" parameter and shows in
	 * tv_date.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by the picker setup and its callback. The callback's set calls therefore start from
	 * the date that was shown when the dialog opened.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	SearchTask searchTask;
	private Dqcx_Adapter data_list;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dqcx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView titleView = (TextView) findViewById(R.id.tv_title_show);
		titleView.setText("大区查询");
		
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
		data_list=new Dqcx_Adapter(this);
	}

	private void initView() {
		listView=(ListView) findViewById(R.id.main_list);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_info = (TextView) findViewById(R.id.tv_info);
	}

	private void initListener() {
		btn_date.setOnClickListener(this);
	}

	private void initData() {
		listView.setAdapter(data_list);
		// The first load uses the date string returned by AAADateUtil.getDate(); later loads use
		// dates from the picker.
		searchData(AAADateUtil.getDate());
	}

	@Override
	public void onClick(View v) {
		if (v == btn_date) {
			showDateDialog();
		}
	}

	/**
	 * Sends userid, the accountid taken from the stored "Login_Resp" JSON, roleid and day. The
	 * date is written to tv_date before the response arrives, so the shown date changes even if
	 * the search then fails.
	 */
	private void searchData(String date) {
		UserInfo USER = gson.fromJson(
				CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest ask = new MessageRequest("Plan/PlanSearch.asmx/PlanSearchDQJL");
		ask.add("userid", CommonMethod_Share.getUserId(this));
		ask.add("accountid", USER.AccountID);
		ask.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		ask.add("day", date);
		// showDateDialog parses this text, so it must stay in a format that
		// AAADateUtil.getShotDateFromStr accepts.
		tv_date.setText(date);
		searchTask = new SearchTask();
		searchTask.execute(ask);
	}

	private void showDateDialog() {
		Date dt = AAADateUtil.getShotDateFromStr(tv_date.getText()
				.toString());
		dateAndTime.setTime(dt);
		// Calendar.MONTH is zero-based, as DatePicker's month is, so it is passed through
		// unchanged.
		new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis, dateAndTime.get(Calendar.YEAR), dateAndTime
						.get(Calendar.MONTH), dateAndTime
						.get(Calendar.DAY_OF_MONTH)).show();
	}

	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// With a four-digit year the pattern gives exactly 10 characters, so the substring
			// keeps the whole date.
			String date=fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
			searchData(date);
		}
	};

	class SearchTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		protected MessageResponse doInBackground(MessageRequest... requests) {
			try {
				return MyHttpReq.GetReturnMsg(requests[0],
						Dqcx.this);
			} catch (Exception e) {
				// Every exception becomes null, which onPostExecute reports with the timeout
				// alert.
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
					ShowDialog.showAlert(Dqcx.this, "访问超时！请重试！");
					return;
				}
				if (result.success.equals("true")) {
					// The list is built in a fixed order: month plan row, day plan row, product
					// header, product rows, task header, task rows. For example, two products and
					// no tasks give 2 + 1 + 2 + 1 = 6 entries.
					PlanSearchInfo_DQJL info=gson.fromJson(result.message, PlanSearchInfo_DQJL.class);
					tv_info.setText("上报计划"+info.AddTargetCount+"人 上报总结"+info.AddCompletionCount+"人");
					List<SearchEntity> mlist=new ArrayList<SearchEntity>();
					// Data rows copy Name, Target and Completion and leave Type unset. Header rows
					// set only Type.
					SearchEntity entity=new SearchEntity();
					entity.Name=info.MonthPlan.Name;
					entity.Target=info.MonthPlan.Target;
					entity.Completion=info.MonthPlan.Completion;
					mlist.add(entity);
					
					SearchEntity entity2=new SearchEntity();
					entity2.Name=info.DayPlan.Name;
					entity2.Target=info.DayPlan.Target;
					entity2.Completion=info.DayPlan.Completion;
					mlist.add(entity2);
					
					SearchEntity entity3=new SearchEntity();
					// An empty product list still gets a header row, with a second line added to
					// its label.
					if(info.ProductList.size()==0){
						entity3.Type="关键产品\n（无）";
					}else{
						entity3.Type="关键产品";
					}
					
					mlist.add(entity3);
					
					for(SearchField field:info.ProductList){
						SearchEntity entity4=new SearchEntity();
						entity4.Name=field.Name;
						entity4.Target=field.Target;
						entity4.Completion=field.Completion;
						mlist.add(entity4);
					}
					
					SearchEntity entity5=new SearchEntity();
					// The task header follows the same rule as the product header.
					if(info.TaskList.size()==0){
						entity5.Type="关键事项\n（无）";
					}else{
						entity5.Type="关键事项";
					}
					mlist.add(entity5);
					for(SearchField field:info.TaskList){
						SearchEntity entity4=new SearchEntity();
						entity4.Name=field.Name;
						entity4.Target=field.Target;
						entity4.Completion=field.Completion;
						mlist.add(entity4);
					}
					
					// Replaces the rows the adapter already holds. No new adapter is attached,
					// since the one set in initData stays on the list view.
					data_list.resetData(mlist);
					
				} else {
					ShowDialog.showAlert(Dqcx.this, result.message);
				}
			} catch (Exception ex) {
				// Parsing errors, or a missing ProductList or TaskList, end up here. The exception
				// is only logged, so tv_info may already show new counts while the list keeps its
				// previous rows.
				ex.printStackTrace();
			}

		}
		
		protected void onPreExecute() {
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							// searchTask always points at the latest task, because searchData
							// replaces it on every search. Cancelling the dialog therefore cancels
							// the request currently running.
							public void onCancel(DialogInterface arg0) {
								searchTask.cancel(true);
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
