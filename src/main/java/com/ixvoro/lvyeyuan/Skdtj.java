/*
 * Android screen for receipt statistics. It collects a date range, a region, a department and a
 * grouping mode (department, business or customer), sends them to a server and opens Skdtj_list
 * with the returned JSON. On creation it fills both date fields, then MTsdaks loads the region and
 * department choices into listDq. Picking a region rebuilds listKs and the department spinner. The
 * commit button branches on paixu to one of three request builders; each checks the date span and
 * runs its own AsyncTask. All four tasks share one LoadingDialog. The selection state in listDq,
 * listKs, po, paixu and isKs is written by the listeners and read when requests are built.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.DqksInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.SkdtjjgInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity that keeps the current selections in fields so that the listeners, the request builders
 * and the async tasks all read the same values.
 */
public class Skdtj extends ActivityBase implements View.OnClickListener {
	/**
	 * Position of the selected department spinner item. When the region has more than one
	 * department, position 0 is the added "全部科室" entry; otherwise position 0 is the only
	 * department.
	 */
	private int po;
	/**
	 * Grouping mode, set by the radio group: 1 means department, 2 means business, 3 means
	 * customer. It starts at 1, so commit builds a department request until another button is
	 * checked.
	 */
	private int paixu = 1;
	private LoadingDialog progressDialog;
	private Button btn_commit;
	private Gson gson;
	private EditText et_ks;
	private EditText et_js;
	/**
	 * True while the date dialog is editing the start field. It is set just before each
	 * showDateDialog call, and gbdateLis reads it to choose which field gets the picked date.
	 */
	private boolean isKs;
	private Spinner sp_dqxz;
	private Spinner sp_ksxz;
	private SpinnerAdapter spinnerdqxz;
	private SpinnerAdapter spinnerksxz;
	private RadioGroup leixinggroup;
	private RadioButton keshibutton;
	private RadioButton yewubutton;
	private RadioButton kehubutton;
	private DqksInfo dqinfo;
	/**
	 * Region entries parsed from the server; null until MTsdaks succeeds.
	 */
	List<DqksInfo.DqSelectList> listDq;
	/**
	 * Departments of the selected region; null until a region is selected. Commit does nothing
	 * while either list is null.
	 */
	List<DqksInfo.KsSelectList> listKs;
	/**
	 * Sent as strksid when position 0 is chosen among several departments.
	 */
	private String id="0";
	/**
	 * This pattern always formats to exactly 10 characters, so the later substring(0, 10) keeps
	 * the whole string.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by showDateDialog, which presets the picker from it, and gbdateLis, which writes the
	 * chosen day into it.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	/**
	 * Labels for the region spinner, in the same order as listDq, so spinner position i maps to
	 * listDq.get(i).
	 */
	List<String> strListdq = new ArrayList<String>();
	List<String> strListks = new ArrayList<String>();
	/**
	 * The task references are kept in fields so that each dialog cancel listener can cancel the
	 * task that is running.
	 */
	MTkstj mTkstj;
	MTsdaks mTsdaks;
	MTywtj mTywtj;
	MTkhtj mTkhtj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView; reversing these
		// calls throws at runtime.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
		setContentView(R.layout.skdtj); // 加载布局文件
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView title = (TextView) findViewById(R.id.tv_title_show);
		title.setText("收款单统计"); // 标题
		CommonMethod_1.initTitle(this);//返回按钮
		btn_commit = CommonMethod_1.initButtonTitle(this);
		btn_commit.setText("统计");
		btn_commit.setVisibility(View.VISIBLE);
		// The order matters: initVariable creates gson and progressDialog, which getdqks in
		// initData needs, and initView must find the views before initListener attaches to them.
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
		// TYPE_NULL keeps the soft keyboard away, so the dates can only change through the picker.
		et_ks.setInputType(InputType.TYPE_NULL);
		et_js = (EditText) findViewById(R.id.et_js);
		et_js.setInputType(InputType.TYPE_NULL);
		leixinggroup = (RadioGroup) findViewById(R.id.leixinggroup);
		keshibutton = (RadioButton) findViewById(R.id.keshibutton);
		yewubutton = (RadioButton) findViewById(R.id.yewubutton);
		kehubutton = (RadioButton) findViewById(R.id.kehubutton);
		sp_dqxz = (Spinner) findViewById(R.id.sp_dqxz);
		sp_ksxz = (Spinner) findViewById(R.id.sp_ksxz);
	} 

	private void initListener() {
		leixinggroup.setOnClickListener(this);
		keshibutton.setOnClickListener(this);
		yewubutton.setOnClickListener(this);
		kehubutton.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		et_ks.setOnClickListener(this);
		// The focus listener opens the picker on the tap that focuses the field; the click
		// listener in onClick handles later taps on a field that already has focus.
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
		sp_dqxz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Rebuilds the department labels for the chosen region. For example, with
				// departments A, B and C the labels are [全部科室, A, B, C] and position k maps to
				// listKs.get(k - 1); with only department A the labels are [A] and position 0 maps
				// to listKs.get(0).
				strListks.clear();
				listKs = listDq.get(position).KsSelectList;
				if (listKs.size() == 1) {
					for (DqksInfo.KsSelectList kl : listKs) {
						Log.i("-------", kl.Name);
						strListks.add(kl.Name);
					}
					// A fresh adapter is set each time so the spinner shows only this region's
					// departments.
					spinnerksxz = new SpinnerAdapter(Skdtj.this);
					sp_ksxz.setAdapter(spinnerksxz);
					spinnerksxz.resetData(strListks);
				} else {
					strListks.add("全部科室");
					for (DqksInfo.KsSelectList kl : listKs) {
						Log.i("-------", kl.Name);
						strListks.add(kl.Name);
					}
					spinnerksxz = new SpinnerAdapter(Skdtj.this);
					sp_ksxz.setAdapter(spinnerksxz);
					spinnerksxz.resetData(strListks);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		sp_ksxz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				po=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		leixinggroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than keshibutton or yewubutton, including kehubutton, falls
				// to mode 3.
				if (checkedId == keshibutton.getId()) {
					paixu = 1;
				} else if (checkedId == yewubutton.getId()) {
					paixu = 2;
				} else {
					paixu = 3;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_commit) {
			if (listDq == null || listKs == null) {
				return;
			}
			if (paixu == 1) {
				System.out.println("按照科室查询");
				uploadData_keshi();
			} else if (paixu == 2) {
				System.out.println("按照业务查询");
				uploadData_yewu();
			} else {
				// Customer grouping needs one concrete department. Position 0 is accepted only
				// when it is the sole department, not the "全部科室" entry.
				if(po==0){
					if(listKs.size()==1){
						uploadData_kehu();
					}else{
						ShowDialog.showAlert(this, "请选择科室");
					}
				}else{
					System.out.println("按照客户查询");
					uploadData_kehu();
				}
			}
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
private void initData() {
	// Fills the start and end fields through AAADateUtil.getDateForward with offsets -31 and 0.
	et_ks.setText(AAADateUtil.getDateForward(-31));
	et_js.setText(AAADateUtil.getDateForward(0));
	spinnerdqxz = new SpinnerAdapter(this);
	sp_dqxz.setAdapter(spinnerdqxz);
	// Fetches the region and department choices; the spinner adapter is already attached so
	// MTsdaks can fill it.
	getdqks();

}
private void getdqks() {
	// Account details come from the login response stored under "Login_Resp" in shared storage.
	UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(Skdtj.this,
			"Login_Resp"), UserInfo.class);
	MessageRequest mr = new MessageRequest("K3/CkSk.asmx/GetCkSkSelect");
	mr.add("accountid", userinfo.AccountID);
	mr.add("userid", CommonMethod_Share.getUserId(this));
	mr.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
	mTsdaks = new MTsdaks();
	mTsdaks.execute(mr);
}
	/**
	 * Builds and sends the department-grouped request. getDateBetw is computed from the start and
	 * end text; above 365 or below 0 shows a toast and sends nothing, while exactly 365 or 0
	 * passes.
	 */
	private void uploadData_keshi() {
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))>365){
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		}
		else if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))<0){
			ShowDialog.showToast(this, "日期间隔不能小于0");
		}else{
		UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(
				Skdtj.this, "Login_Resp"), UserInfo.class);
		MessageRequest mr = new MessageRequest("K3/CkSk.asmx/GetSkStatByKs");
		mr.add("accountid", userinfo.AccountID);
		mr.add("userid", CommonMethod_Share.getUserId(this));
		mr.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		// The region id is taken from the region spinner's position, which lines up with listDq.
		mr.add("strdqid",listDq.get(sp_dqxz.getSelectedItemPosition()).ID);
		// Maps the department spinner position to an id: the sole department when there is one, id
		// for the "全部科室" entry, otherwise the entry one slot earlier in listKs.
		if(po==0){
			if(listKs.size()==1){
				mr.add("strksid",listKs.get(sp_ksxz.getSelectedItemPosition()).ID);
			}else{
				mr.add("strksid", id);
			}
		}else{
			// The minus 1 skips the added "全部科室" label at position 0 of the spinner.
			mr.add("strksid",listKs.get(sp_ksxz.getSelectedItemPosition()-1).ID );
		}

		mr.add("startdate", CommonMethod_1.getStrFrEdit(et_ks));
		mr.add("enddate", CommonMethod_1.getStrFrEdit(et_js));
		mTkstj = new MTkstj();
		mTkstj.execute(mr);
		}
	}
	/**
	 * Same checks and department mapping as uploadData_keshi, but sends to the business-grouped
	 * endpoint.
	 */
	private void uploadData_yewu() {
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))>365){
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		}
		else if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))<0){
			ShowDialog.showToast(this, "日期间隔不能小于0");
		}else{
		UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(
				Skdtj.this, "Login_Resp"), UserInfo.class);
		MessageRequest mr = new MessageRequest("K3/CkSk.asmx/GetSkStatByUser");
		mr.add("accountid", userinfo.AccountID);
		mr.add("userid", CommonMethod_Share.getUserId(this));
		mr.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		mr.add("startdate", CommonMethod_1.getStrFrEdit(et_ks));
		mr.add("enddate", CommonMethod_1.getStrFrEdit(et_js));
		mr.add("strdqid",listDq.get(sp_dqxz.getSelectedItemPosition()).ID);
		if(po==0){
			if(listKs.size()==1){
				mr.add("strksid",listKs.get(sp_ksxz.getSelectedItemPosition()).ID);
			}else{
				mr.add("strksid", id);
			}
		}else{
			mr.add("strksid",listKs.get(sp_ksxz.getSelectedItemPosition()-1).ID );
		}
		mTywtj = new MTywtj();
		mTywtj.execute(mr);
		}
	}
	/**
	 * Same checks and mapping as the other builders, aimed at the customer-grouped endpoint.
	 * onClick only calls it once a concrete department is resolvable.
	 */
	private void uploadData_kehu() {
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))>365){
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		}
		else if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))<0){
			ShowDialog.showToast(this, "日期间隔不能小于0");
		}else{
		UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(
				Skdtj.this, "Login_Resp"), UserInfo.class);
		MessageRequest mr = new MessageRequest(
				"K3/CkSk.asmx/GetSkStatByCustomer");
		mr.add("accountid", userinfo.AccountID);
		mr.add("userid", CommonMethod_Share.getUserId(this));
		mr.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		mr.add("startdate", CommonMethod_1.getStrFrEdit(et_ks));
		mr.add("enddate", CommonMethod_1.getStrFrEdit(et_js));
		mr.add("strdqid",listDq.get(sp_dqxz.getSelectedItemPosition()).ID);
		if(po==0){
			if(listKs.size()==1){
			mr.add("strksid",listKs.get(sp_ksxz.getSelectedItemPosition() ).ID);
			}else{
				mr.add("strksid", id);
			}
		}else{
		mr.add("strksid",listKs.get(sp_ksxz.getSelectedItemPosition()-1).ID);
		}
		mTkhtj = new MTkhtj();
		mTkhtj.execute(mr);
		}
	}

	/**
	 * Presets the picker from the text already in the chosen field, so the dialog opens on the
	 * date currently shown.
	 */
	private void showDateDialog() {
		if (isKs) {
			Date d = AAADateUtil.getShotDateFromStr(et_ks.getText().toString());
			dateAndTime.setTime(d);
		} else {
			Date d = AAADateUtil.getShotDateFromStr(et_js.getText().toString());
			dateAndTime.setTime(d);
		}
		// 修改日期
		new MyDataPickerDialog(Skdtj.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DATE)).show();
	}

	/**
	 * Writes the picked date back into the start or end field, formatted as yyyy-MM-dd, depending
	 * on isKs.
	 */
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			// monthOfYear arrives zero-based, the same as Calendar.MONTH, so it is stored
			// unchanged.
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (isKs) {
				String dateStr = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_ks.setText(dateStr);
				String rq_js = et_js.getText().toString();
			} else {
				String dateStr = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_js.setText(dateStr);

			}

		}
	};

	// 科室统计
	class MTkstj extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Any exception from the HTTP call becomes null, which onPostExecute reports as a timeout
		 * alert.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Skdtj.this);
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
				// The dialog is dismissed first so that it closes on every outcome, including
				// failure.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Skdtj.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// A two-character message, such as an empty JSON array "[]", is treated as no
					// results.
					if(result.message.length()==2){
						ShowDialog.showAlert(Skdtj.this, "查询无结果");
					}else{
						java.lang.reflect.Type type = new TypeToken<List<SkdtjjgInfo>>() {
						}.getType();
						// The raw result string is passed to Skdtj_list under the extra "Skdtjjg",
						// without parsing here.
						Intent i2 = new Intent(Skdtj.this,
								com.ixvoro.lvyeyuan.Skdtj_list.class);
						i2.putExtra("Skdtjjg", result.message);
						startActivity(i2);
					}
				} else {
					// When success is not "true", the server's message text is shown as the alert.
					ShowDialog.showAlert(Skdtj.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancelling the dialog cancels this task; a cancelled AsyncTask calls onCancelled
				// instead of onPostExecute, so no result screen opens.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTkstj.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 客户统计
	class MTkhtj extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Same request, result and dialog flow as MTkstj, started from uploadData_kehu.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Skdtj.this);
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
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Skdtj.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					if(result.message.length()==2){
						ShowDialog.showAlert(Skdtj.this, "查询无结果");
					}else{
						Intent i2 = new Intent(Skdtj.this,
								com.ixvoro.lvyeyuan.Skdtj_list.class);
						i2.putExtra("Skdtjjg", result.message);
						startActivity(i2);
					}
				} else {
					ShowDialog.showAlert(Skdtj.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * This listener replaces the one set by any earlier task, because all tasks share
		 * progressDialog.
		 */
		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTkhtj.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 业务统计
	class MTywtj extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Same flow as MTkstj, started from uploadData_yewu.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Skdtj.this);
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
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Skdtj.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					if(result.message.length()==2){
						ShowDialog.showAlert(Skdtj.this, "查询无结果");
					}else{
						Intent i2 = new Intent(Skdtj.this,
								com.ixvoro.lvyeyuan.Skdtj_list.class);
						i2.putExtra("Skdtjjg", result.message);
						startActivity(i2);
					}
				} else {
					ShowDialog.showAlert(Skdtj.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTywtj.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 地区、科室下拉选择数据
	class MTsdaks extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Loads the region and department choices. A failure here leaves listDq null, which keeps
		 * the commit button inert.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Skdtj.this);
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
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Skdtj.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					if(result.message.length()==2){
						ShowDialog.showAlert(Skdtj.this, "查询无结果");
					}else{
						// The result is parsed as DqksInfo. Each region carries its own department
						// list, which the region listener reads.
						dqinfo = gson.fromJson(result.message, DqksInfo.class);
						listDq = dqinfo.DqSelectList;
						for (DqksInfo.DqSelectList dl : listDq) {
							Log.i("-------", dl.Name);
							strListdq.add(dl.Name);
						}
						// Filling the adapter lets the spinner select a region, which triggers the
						// department rebuild in initListener.
						spinnerdqxz.resetData(strListdq);
					}
				} else {
					ShowDialog.showAlert(Skdtj.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancels the choices request when the shared dialog is cancelled.
						mTsdaks.cancel(true);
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
