/*
 * Shows a screen that fetches an account list with each account's districts, lets the user pick an
 * account, a district and a date, then lists the returned UserList with counts of submitted plans
 * and summaries. Startup runs PreTask, whose result fills spin1 through setFenLei; a choice in
 * spin1 fills spin2 from map, and a choice in spin2 or in the date picker calls searchData, which
 * runs MTzccx against PlanSearchAll. Both tasks share progressDialog and gson, while
 * lsAccountInfo, the two selection indexes and dateAndTime carry the current choice between
 * callbacks.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Kssjcx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.AccountInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PlanSearchInfo_KS;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuanYuanChaXun extends ActivityBase implements View.OnClickListener {
	ListView listView;
	TextView tv_date, tv_info;
	private Kssjcx_Adapter data_list;
	private Spinner spin1, spin2;

	private Button btn_date;
	Gson gson = new Gson();

	private LoadingDialog progressDialog;

	/**
	 * Account names in the same order as lsAccountInfo, so a spin1 position indexes both.
	 */
	private String[] fengonsStrs;
	/**
	 * Position chosen in spin1; searchData uses it as an index into lsAccountInfo.
	 */
	private int spin1Selection;

	/**
	 * Position chosen in spin2; searchData uses it as an index into the chosen account's DqList.
	 */
	private int spin2Selection;

	/**
	 * Holds the latest search task so the progress dialog's cancel listener can cancel it.
	 */
	MTzccx mTzccx;

	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by the picker and onSlected2, so a district change searches the date last picked, or
	 * the current date before any pick.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored without
	 * adjustment.
	 */
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// The pattern always yields ten characters, so the substring keeps the whole formatted
			// date.
			String strDate = fmtDateAndTime.format(dateAndTime.getTime())
					.substring(0, 10);

			searchData(strDate);
		}
	};

	/**
	 * Opens the picker at the date shown in tv_date, which searchData sets, falling back to
	 * AAADateUtil.getDate() when nothing has been searched yet.
	 */
	private void showDateDialog() {// 时间
		String indate = tv_date.getText().toString();

		if (indate.equals("")) {

			indate = AAADateUtil.getDate();
		}

		// Copying the parsed date into dateAndTime makes the picker's initial year, month and day
		// match the text.
		Date shotDateFromStr = AAADateUtil.getShotDateFromStr(indate);

		dateAndTime.setTime(shotDateFromStr);

		Dialog mDateTimeDialog = new MyDataPickerDialog(QuanYuanChaXun.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime
						.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH));
		mDateTimeDialog.show();
	}

	private List<AccountInfo> lsAccountInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView, and the
		// custom title layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.qycx);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView tv_title_show = (TextView) findViewById(R.id.tv_title_show);
		tv_title_show.setText("全员查询");
		btn_date = CommonMethod_1.initButtonTitle(this);

		btn_date.setText("日期");
		// Views are looked up before listeners attach to them, and the adapter from initVariable
		// must exist before initData binds it.
		initVariable();
		initView();
		initListener();
		initData();

	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		data_list = new Kssjcx_Adapter(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.main_list);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_info = (TextView) findViewById(R.id.tv_info);
		spin1 = (Spinner) findViewById(R.id.spin1);
		spin2 = (Spinner) findViewById(R.id.spin2);

	}

	private void initListener() {

		btn_date.setOnClickListener(this);
		spin1.setOnItemSelectedListener(onSlected1);
		spin2.setOnItemSelectedListener(onSlected2);
	}

	private void initData() {

		listView.setAdapter(data_list);
		// The empty request array is enough because PreTask builds its own request.
		PreTask mpre = new PreTask();
		mpre.execute(new MessageRequest[] {});

	}

	@Override
	public void onClick(View v) {
		if (v == btn_date) {

			showDateDialog();
		}
	}

	/**
	 * Sends the chosen account, district and date to PlanSearchAll and records the date in
	 * tv_date, which the picker later reopens at.
	 */
	private void searchData(String str) {
		UserInfo resp = gson.fromJson(CommonMethod_Share.getFrShare(
				QuanYuanChaXun.this, "Login_Resp"), UserInfo.class);

		MessageRequest dataIbject = new MessageRequest(
				"Plan/PlanSearch.asmx/PlanSearchAll");
		dataIbject.add("userid", CommonMethod_Share.getUserId(this));
		// lsAccountInfo and both selection indexes must already be set. The only caller before the
		// account list arrives would be the date button, and if tapped early no search is made.
		if (lsAccountInfo == null) {
			return;
		}
		// The account comes from spin1's index and the district name and ID from spin2's index
		// within that account.
		dataIbject.add("accountid", lsAccountInfo.get(spin1Selection).AccountID);
		dataIbject.add("day", str);// 判断时间
		dataIbject.add("DqName", lsAccountInfo.get(spin1Selection).DqList.get(
				spin2Selection).Name);
		dataIbject.add("DqID", lsAccountInfo.get(spin1Selection).DqList.get(
				spin2Selection).ID);
		dataIbject.add("DeviceType", "Android");
		tv_date.setText(str);
		// Assigned to the field before running so the cancel listener set in onPreExecute reaches
		// this task.
		mTzccx = new MTzccx();
		mTzccx.execute(dataIbject);

	}

	/**
	 * Runs one plan search off the main thread and shows its counts and user list.
	 */
	class MTzccx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		protected MessageResponse doInBackground(MessageRequest... arg0) {

			MessageResponse result = null;

			try {
				// Any exception is dropped and leaves result null, which onPostExecute reports as
				// a timeout.
				result = MyHttpReq.GetReturnMsg(arg0[0], QuanYuanChaXun.this);

			} catch (Exception e) {
			}

			return result;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse result) {

			try {

				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(QuanYuanChaXun.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {

					PlanSearchInfo_KS plans_ziliao = gson.fromJson(
							result.message, PlanSearchInfo_KS.class);

					// With AddTargetCount 5 and AddCompletionCount 3 this reads 上报计划5人 上报总结3人.
					tv_info.setText("上报计划" + plans_ziliao.AddTargetCount
							+ "人 上报总结" + plans_ziliao.AddCompletionCount + "人");

					// A new adapter per result replaces the whole list rather than merging with
					// the previous search.
					data_list = new Kssjcx_Adapter(QuanYuanChaXun.this);
					listView.setAdapter(data_list);

					data_list.resetData(plans_ziliao.UserList);// 放入具体信息

				} else {
					ShowDialog.showAlert(QuanYuanChaXun.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			try {

				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface arg0) {

								// Cancelling the task means onCancelled runs instead of
								// onPostExecute, so no result is shown.
								mTzccx.cancel(true);
							}
						});

				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	}

	/**
	 * Maps each account name to its district names; spin2 reads it on every spin1 choice.
	 */
	private Map<String, String[]> map = new HashMap<String, String[]>();

	/**
	 * Builds fengonsStrs and map from the fetched accounts; with two accounts of 3 and 1
	 * districts, spin1 shows two names and map holds arrays of 3 and 1 names.
	 */
	private void setFenLei(List<AccountInfo> fen) {

		fengonsStrs = new String[fen.size()];

		for (int i = 0; i < fengonsStrs.length; i++) {

			fengonsStrs[i] = fen.get(i).AccountName;

			int length = fen.get(i).DqList.size();

			String[] strs = new String[length];

			for (int j = 0; j < length; j++) {

				strs[j] = fen.get(i).DqList.get(j).Name;
			}

			// A repeated AccountName replaces the earlier entry's district names.
			map.put(fen.get(i).AccountName, strs);

		}
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, fengonsStrs);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(R.layout.spine_item);

		// 将adapter 添加到spinner中
		spin1.setAdapter(adapter);

	}

	/**
	 * Each spin1 choice rebuilds spin2 with that account's districts, and spin2 then selecting an
	 * item is what starts a search through onSlected2.
	 */
	AdapterView.OnItemSelectedListener onSlected1 = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {

			spin1Selection = position;

			// 将可选内容与ArrayAdapter连接起来
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					QuanYuanChaXun.this, android.R.layout.simple_spinner_item,
					map.get(fengonsStrs[position]));

			// 设置下拉列表的风格
			adapter.setDropDownViewResource(R.layout.spine_item);

			// 将adapter 添加到spinner中
			spin2.setAdapter(adapter);

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	AdapterView.OnItemSelectedListener onSlected2 = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {

			// Stored before searchData reads it, so the request uses this district.
			spin2Selection = position;
			// 查询数据

			String strDate = fmtDateAndTime.format(dateAndTime.getTime())
					.substring(0, 10);

			searchData(strDate);

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * Fetches the account and district list once at startup; its result is the precondition for
	 * every search.
	 */
	class PreTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		protected MessageResponse doInBackground(MessageRequest... arg0) {
			UserInfo resp = gson.fromJson(CommonMethod_Share.getFrShare(
					QuanYuanChaXun.this, "Login_Resp"), UserInfo.class);

			MessageRequest dataIbject = new MessageRequest(
					"Plan/PlanSearch.asmx/GetAccountDqList");
			dataIbject.add("userid", CommonMethod_Share.getUserId(QuanYuanChaXun.this));
			// The account ID comes from the stored Login_Resp JSON, not from a spinner.
			dataIbject.add("accountid", resp.AccountID);

			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(dataIbject,
						QuanYuanChaXun.this);
			} catch (Exception e) {
			}
			return response;

		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse result) {

			try {
				progressDialog.dismiss();
				// A response whose success is not "true" leaves the spinners empty without an
				// alert.
				if (result == null) {
					ShowDialog.showAlert(QuanYuanChaXun.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {

					lsAccountInfo = gson.fromJson(result.message,
							new TypeToken<List<AccountInfo>>() {
							}.getType());

					// lsAccountInfo is assigned before setFenLei so the spinner callbacks it
					// triggers can index into it.
					setFenLei(lsAccountInfo);// 分类

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			try {

				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface arg0) {

								PreTask.this.cancel(true);
							}
						});

				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	}
}
