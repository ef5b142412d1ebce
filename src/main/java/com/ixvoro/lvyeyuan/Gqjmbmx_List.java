/*
 * Shows each region's plan and summary figures for one day, fetched from PlanSearchGQ. searchData
 * builds the request from the stored login response and role, writes the date into tv_date and
 * starts SearchTask. The task shows the loading dialog, sends the request off the main thread,
 * then flattens the reply into list rows. The title button opens a date picker seeded from
 * tv_date, and picking a date runs the search again.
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
import com.ixvoro.lvyeyuan.message.PlanSearchInfo_GQ;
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
import java.util.List;
import java.util.Locale;

/**
 * 各区日目标明细：某一天每个大区的上报人数、日目标与完成、关键产品和关键事项。标题按钮选日期
 */
public class Gqjmbmx_List extends ActivityBase implements View.OnClickListener {
	Gson gson;
	private Button btn_date;
	ListView listView;
	TextView tv_date, tv_info;
	/**
	 * Same yyyy-MM-dd pattern as the request; the picked date is formatted with it before
	 * searchData.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by the picker seeding in onClick and by the date listener, which overwrites year,
	 * month and day.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Kept so the dialog's cancel listener can cancel the running task; each search replaces it.
	 */
	SearchTask searchTask;
	private Dqcx_Adapter data_list;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gqjmbmx_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("各区日目标明细");
		btn_date = CommonMethod_1.initButtonTitle(this);
		btn_date.setText("日期");
		btn_date.setOnClickListener(this);

		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		data_list = new Dqcx_Adapter(this);
		listView = (ListView) findViewById(R.id.main_list);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_info = (TextView) findViewById(R.id.tv_info);
		listView.setAdapter(data_list);
		searchData(AAADateUtil.getDate());
	}

	@Override
	public void onClick(View v) {
		if (v == btn_date) {
			// Seeding from tv_date opens the picker on the day currently displayed.
			dateAndTime.setTime(AAADateUtil.getShotDateFromStr(tv_date.getText().toString()));
			new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	private void searchData(String date) {
		// Login_Resp must hold the login JSON; only the account id is taken from it, and the user
		// and role ids come from their own helpers.
		UserInfo user = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest ask = new MessageRequest("Plan/PlanSearch.asmx/PlanSearchGQ");
		ask.add("userid", CommonMethod_Share.getUserId(this));
		ask.add("accountid", user.AccountID);
		ask.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		ask.add("day", date);
		// The date is shown before the reply arrives, so tv_date shows the requested day even when
		// the request fails.
		tv_date.setText(date);
		searchTask = new SearchTask();
		searchTask.execute(ask);
	}

	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			searchData(fmtDateAndTime.format(dateAndTime.getTime()));
		}
	};

	/** 一行数据 */
	private SearchEntity row(SearchField field) {
		// A data row sets Name, Target and Completion and leaves Type unset, while header rows set
		// only Type.
		SearchEntity entity = new SearchEntity();
		entity.Name = field.Name;
		entity.Target = field.Target;
		entity.Completion = field.Completion;
		return entity;
	}

	class SearchTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		protected MessageResponse doInBackground(MessageRequest... requests) {
			try {
				// Any exception becomes null, and onPostExecute reports null as a timeout.
				return MyHttpReq.GetReturnMsg(requests[0], Gqjmbmx_List.this);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Gqjmbmx_List.this, "访问超时！请重试！");
					return;
				}
				// success is compared as the string "true". On failure, message holds the server's
				// text, which is shown as it is.
				if (result.success.equals("true")) {
					PlanSearchInfo_GQ info = gson.fromJson(result.message, PlanSearchInfo_GQ.class);
					tv_info.setText("上报计划" + info.AddTargetCount + "人 上报总结" + info.AddCompletionCount + "人");
					// 每个大区：标题行（名称和上报人数），日目标行，关键产品和关键事项各行
					List<SearchEntity> mlist = new ArrayList<SearchEntity>();
					// A region with two products and one task yields five rows in this order:
					// header, day plan, two product rows, one task row.
					for (PlanSearchInfo_GQ.DqPlan dq : info.DqList) {
						SearchEntity head = new SearchEntity();
						head.Type = dq.Name + "  上报计划" + dq.AddTargetCount + "人 上报总结" + dq.AddCompletionCount + "人";
						mlist.add(head);
						mlist.add(row(dq.DayPlan));
						for (SearchField field : dq.ProductList) {
							mlist.add(row(field));
						}
						for (SearchField field : dq.TaskList) {
							mlist.add(row(field));
						}
					}
					data_list.resetData(mlist);
				} else {
					ShowDialog.showAlert(Gqjmbmx_List.this, result.message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		protected void onPreExecute() {
			try {
				// Cancelling the loading dialog cancels the task, so onPostExecute does not run
				// and the list keeps its previous rows.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
