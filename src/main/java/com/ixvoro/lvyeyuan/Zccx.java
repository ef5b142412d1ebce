/*
 * Shows a screen that sends a date range to the Plan/PlanSearchZC server method and lists the
 * reply as grouped rows. onCreate sets up the title, views and listeners, fills both date fields
 * with defaults and runs a first search. The two date fields take no typed input; tapping or
 * focusing one opens a date picker, and the shared isKs flag decides which field gets the picked
 * date. searchData builds the request from saved login data and both field texts, then runs an
 * MTzccx task. That task shows a cancellable loading dialog, calls the server off the main thread,
 * and turns the four result lists into header and item rows for the adapter.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zccx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PlanSearchInfo_ZC;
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

public class Zccx extends ActivityBase implements OnClickListener {
	ListView listView;
	TextView tv_info;
	private EditText et_ks, et_js;
	private Button btn_search;
	private Zccx_Adapter data_list;
	private LoadingDialog progressDialog;

	Gson gson;

	MTzccx mTzccx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, or
		// the custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zccx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("总裁查询");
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
		tv_info = (TextView) findViewById(R.id.tv_info);
		et_ks = (EditText) findViewById(R.id.et_ks);
		et_js = (EditText) findViewById(R.id.et_js);
		// TYPE_NULL keeps the soft keyboard from opening, so these fields change only through the
		// date picker.
		et_ks.setInputType(InputType.TYPE_NULL);
		et_js.setInputType(InputType.TYPE_NULL);
		btn_search = (Button) findViewById(R.id.btn_search);

	}

	private void initListener() {
		btn_search.setOnClickListener(this);
		et_ks.setOnClickListener(this);
		// The focus listener catches the tap that first gives the field focus; onClick handles
		// later taps while it is already focused.
		et_ks.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = true;
					showDateDialog();
				}
			}
		});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = false;
					showDateDialog();
				}
			}
		});

	}

	/**
	 * The adapter is attached before searchData so the first reply has a list to fill, and the
	 * first request uses the default dates set here.
	 */
	private void initData() {
		et_ks.setText(AAADateUtil.getDate());
		et_js.setText(AAADateUtil
				.getDateForward(0));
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

	/**
	 * AccountID comes from the "Login_Resp" JSON saved in shared storage, and both dates are sent
	 * as the exact text of the fields. A new MTzccx is made on each call because an AsyncTask
	 * instance can execute only once; mTzccx always points at the newest task, which is the one
	 * the loading dialog cancels.
	 */
	private void searchData() {
		UserInfo user = gson.fromJson(
				CommonMethod_Share.getFrShare(this, "Login_Resp"),
				UserInfo.class);
		MessageRequest mReq = new MessageRequest("Plan/PlanSearch.asmx/PlanSearchZC");
		mReq.add("userid", CommonMethod_Share.getUserId(this));
		mReq.add("accountid", user.AccountID);
		mReq.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		mReq.add("day", CommonMethod_1.getStrFrEdit(et_ks));
		mReq.add("endday", CommonMethod_1.getStrFrEdit(et_js));
		mTzccx = new MTzccx();
		mTzccx.execute(mReq);
	}

	class MTzccx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageRequest mReq = params[0];
				return MyHttpReq.GetReturnMsg(mReq, Zccx.this);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancelling the loading dialog cancels the task with interruption; a cancelled
				// AsyncTask gets onCancelled instead of onPostExecute, so no result is shown.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mTzccx.cancel(true);
					}
				}
				);
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(MessageResponse resp) {
			try {
				progressDialog.dismiss();
				if (resp == null) {
					ShowDialog.showAlert(Zccx.this, "访问超时！请重试！");
				} else {
					// Each of the four groups adds one header entity holding only Type, marked
					// with "（无）" when its list is empty, then one entity per field copying Name,
					// Target and Completion. For example, two month items and three empty lists
					// give six rows: a header, two items, and three empty headers.
					if (resp.success.equals("true")) {
						PlanSearchInfo_ZC psi = gson.fromJson(resp.message, PlanSearchInfo_ZC.class);
						tv_info.setText("上报计划" + psi.AddTargetCount + "人 上报总结" + psi.AddCompletionCount + "人");
						List<SearchEntity> l2 = new ArrayList<SearchEntity>();
						SearchEntity se = new SearchEntity();
						if (psi.MonthPlanList.size() == 0) {
							se.Type = "集团月目标\n（无）";
						} else {
							se.Type = "集团月目标";
						}
						l2.add(se);
						for (SearchField sf : psi.MonthPlanList) {
							SearchEntity sen2 = new SearchEntity();
							sen2.Name = sf.Name;
							sen2.Target = sf.Target;
							sen2.Completion = sf.Completion;
							l2.add(sen2);
						}
						se = new SearchEntity();
						if (psi.DayPlanList.size() == 0) {
							se.Type = "集团今目标\n（无）";
						} else {
							se.Type = "集团今目标";
						}
						l2.add(se);
						for (SearchField sf : psi.DayPlanList) {
							SearchEntity sen2 = new SearchEntity();
							sen2.Name = sf.Name;
							sen2.Target = sf.Target;
							sen2.Completion = sf.Completion;
							l2.add(sen2);
						}
						se = new SearchEntity();
						if (psi.ProductList.size() == 0) {
							se.Type = "关键产品\n（无）";
						} else {
							se.Type = "关键产品";
						}
						l2.add(se);
						for (SearchField sf : psi.ProductList) {
							SearchEntity sen2 = new SearchEntity();
							sen2.Name = sf.Name;
							sen2.Target = sf.Target;
							sen2.Completion = sf.Completion;
							l2.add(sen2);
						}
						se = new SearchEntity();
						if (psi.TaskList.size() == 0) {
							se.Type = "关键事项\n（无）";
						} else {
							se.Type = "关键事项";
						}
						l2.add(se);
						for (SearchField sf : psi.TaskList) {
							SearchEntity sen2 = new SearchEntity();
							sen2.Name = sf.Name;
							sen2.Target = sf.Target;
							sen2.Completion = sf.Completion;
							l2.add(sen2);
						}
						// resetData replaces the rows in one call, so an earlier result is not
						// mixed with the new one.
						data_list.resetData(l2);
					} else {
						// When success is not "true", message holds text to show the user instead
						// of JSON.
						ShowDialog.showAlert(Zccx.this, resp.message);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * isKs is shared between the click and focus handlers and gbdateLis: it is set before the
	 * picker opens and read when a date is picked.
	 */
	private boolean isKs;

	/**
	 * The picker opens on the date now in the chosen field, parsed into dateAndTime. Calendar
	 * months start at zero, and the picker takes and returns them in that form, so no adjustment
	 * is needed either way.
	 */
	private void showDateDialog() {
		Date dt;
		if (isKs) {
			dt = CommonMethod_1.getShotDateFromStr(et_ks.getText().toString());
			dateAndTime.setTime(dt);
		} else {
			dt = CommonMethod_1.getShotDateFromStr(et_js.getText().toString());
			dateAndTime.setTime(dt);
		}

		new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis,
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 格式化时间
	 **/
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * This single Calendar is reused for every pick, so its time always holds the last date seeded
	 * or picked.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	/** 日期选择回调 **/
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// Only year, month and day are changed; yyyy-MM-dd drops the time of day, so the
			// leftover time has no effect on the text written.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String str;
			if (isKs) {
				str = fmtDateAndTime.format(dateAndTime.getTime()).substring(0,
						10);
				et_ks.setText(str);
			} else {
				str = fmtDateAndTime.format(dateAndTime.getTime()).substring(0,
						10);
				et_js.setText(str);
			}

		}
	};

}
