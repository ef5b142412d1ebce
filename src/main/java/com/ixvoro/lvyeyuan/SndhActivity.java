/*
 * Creates a meeting for retailers handed in by the caller. onCreate reads the outlet id and a JSON
 * retailer list from the intent, and initView fills the form with the retailer names and the
 * current date and time. One shared click listener handles back, submit and the date and time
 * fields. Submitting checks the name and place, builds an AddFarmerBigMeetingInfo and sends it
 * with account, outlet and user ids through the FqHy background task. When the success flag is
 * "true" the screen returns RESULT_OK and closes.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.AddFarmerBigMeetingInfo;
import com.ixvoro.lvyeyuan.message.AddFarmerBigMeetingRetailerInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public class SndhActivity extends ActivityBase {
	private EditText et_lss;
	private EditText et_hy;
	private EditText et_hylocation;
	private EditText et_hydate;
	private EditText et_hytime;
	private Button btn_qx;
	private Button btn_sure;
	private int hour = 0;
	private int minute = 0;
	private String hyTime = "";	//会议时间
	private String wdID = "";
	/**
	 * Retailers decoded from the "lss" extra; their names are shown in et_lss and the same list is
	 * sent as lstRetailer.
	 */
	private List<AddFarmerBigMeetingRetailerInfo> lss;	//所选零售商
	private String dqDate = "";	//当前日期（用于默认值显示）
	private String dqTime;			//当前时间（用于默认值显示）
	private LoadingDialog progressDialog;
	FqHy fqHy;
	Gson gson;
	/**
	 * One Calendar shared by the defaults and both pickers, so each picker opens at the value last
	 * chosen in either of them.
	 */
	Calendar c = Calendar.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it, so
		// this order is required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sndh);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sndh_fq_title);
		((TextView)findViewById(R.id.title_text)).setText("发起会议");
		btn_qx = (Button) findViewById(R.id.btn_back);
		btn_qx.setOnClickListener(onClick);
		wdID = getIntent().getStringExtra("wdID");
		// Parsed before initView runs, because initView iterates this list to fill et_lss.
		lss = GsonUtil.GsonToList(getIntent().getStringExtra("lss"), AddFarmerBigMeetingRetailerInfo.class);
		initVariable();
		initView();
	}
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(SndhActivity.this);
	}
	private void initView() {
		et_lss = (EditText) findViewById(R.id.et_sndh_lss);
		et_hy = (EditText) findViewById(R.id.et_sndh_hy);
		et_hylocation = (EditText) findViewById(R.id.et_sndh_hylocation);
		et_hydate = (EditText) findViewById(R.id.et_sndh_hydate);
		et_hytime = (EditText) findViewById(R.id.et_sndh_hytime);
		dqDate = CommonClass.getDateTime4();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// Hour and minute are joined without zero padding, e.g. 9 and 5 give "9:5"; the time
		// picker writes the same format.
		dqTime = hour+":"+minute;
		// TYPE_NULL keeps the soft keyboard away, so these fields are only filled by the
		// pickers or their defaults.
		et_lss.setInputType(InputType.TYPE_NULL);
		et_hydate.setInputType(InputType.TYPE_NULL);
		et_hytime.setInputType(InputType.TYPE_NULL);
		btn_sure = (Button) findViewById(R.id.btn_sndh_sure);
		et_lss.setHorizontallyScrolling(false);
		et_lss.setSingleLine(false);
		// Each name is followed by a space, so retailers A and B display as "A B ".
		for (AddFarmerBigMeetingRetailerInfo r : lss) {
			et_lss.append(r.Name + " ");
		}
		et_hydate.setText(dqDate);
		et_hytime.setText(dqTime);
		btn_sure.setOnClickListener(onClick);
		et_hydate.setOnClickListener(onClick);
		et_hytime.setOnClickListener(onClick);
	}
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == btn_qx){
				finish();
			}
			if(v==btn_sure){
				// The date text and time text are joined by one space, giving year-month-day
				// hour:minute as the pickers write them; initFqHy reads this field, so it must be
				// set first.
				hyTime = CommonClass.getEditText(et_hydate)+" "+CommonClass.getEditText(et_hytime);
				if(TextUtils.isEmpty(CommonClass.getEditText(et_hy))){
					ShowDialog.showToast(SndhActivity.this, "请输入会议名称！");
				}else if(TextUtils.isEmpty(CommonClass.getEditText(et_hylocation))){
					ShowDialog.showToast(SndhActivity.this, "请输入会议地点！");
				}else if(TextUtils.isEmpty(hyTime)){
					ShowDialog.showToast(SndhActivity.this, "请选择会议时间！");
				}else {
					initFqHy();
				}
			}
			if (v ==et_hydate) {
				// 会出现一个对话框,含有一个日期选择器DatePicker
				new DatePickerDialog(SndhActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
						// Only the date fields change, so the hour and minute chosen earlier stay
						// on the shared calendar; the month is zero-based, so index 2 is written
						// as 3.
						c.set(year, monthOfYear, dayOfMonth);
						int month = c.get(Calendar.MONTH) + 1;
						et_hydate.setText(c.get(Calendar.YEAR) + "-"+ month + "-"+ c.get(Calendar.DAY_OF_MONTH));
					}

				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
			}
			
			if (v ==et_hytime) {
				// 会出现一个对话框,含一个时间选择器TimePicker
				new TimePickerDialog(SndhActivity.this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minuteOfHour) {
								// Only the hour and minute change here; the true argument below
								// makes the picker use 24-hour mode.
								c.set(Calendar.HOUR_OF_DAY, hourOfDay);
								c.set(Calendar.MINUTE, minuteOfHour);
								hour = c.get(Calendar.HOUR_OF_DAY);
								minute = c.get(Calendar.MINUTE);
								et_hytime.setText(hour + ":" + minute);
							}
						}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
						true).show();
			}
		}
	};
	protected void initFqHy() {
		AddFarmerBigMeetingInfo info = new AddFarmerBigMeetingInfo();
		info.MeetingName=CommonClass.getEditText(et_hy);
		info.MeetingAddr = CommonClass.getEditText(et_hylocation);
		info.MeetingTime = hyTime;
		info.lstRetailer = lss;
		// The constructor takes the service path, and each add call appends one named parameter;
		// jsonInfo carries the whole meeting serialized by GsonUtil.
		MessageRequest message = new MessageRequest("FarmerRecords/Farmer.asmx/AddFarmerBigMeeting");
		message.add("AccountID", CommonMethod_Share.getAccountId(this));
		message.add("WangDianID", wdID);
		message.add("jsonInfo", GsonUtil.GsonString(info));
		message.add("UserId", CommonMethod_Share.getUserId(this));
		// Kept in a field so the loading dialog's cancel listener can reach and cancel this
		// running task.
		fqHy = new FqHy();
		fqHy.execute(message);
	}
	 class FqHy extends AsyncTask<MessageRequest,Integer,MessageResponse>{
		 @Override
			protected MessageResponse doInBackground(MessageRequest... arg0) {
				try {
					// Any failure becomes null, which onPostExecute reports as a timeout alert.
					return MyHttpReq.GetReturnMsg(arg0[0], SndhActivity.this);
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
				super.onPostExecute(result);
				try {
					// The dialog is dismissed first, so it closes whatever the outcome.
					progressDialog.dismiss();
					if(result==null){
						ShowDialog.showAlert(SndhActivity.this, "访问超时，请重试！");
					}else if (result.success.equals("true")) {
						SndhActivity.this.setResult(RESULT_OK);
						finish();
					}else {
						ShowDialog.showToast(SndhActivity.this, result.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// cancel(true) interrupts the request, and AsyncTask then calls
							// onCancelled instead of onPostExecute, so no result is shown.
							fqHy.cancel(true);
						};
					});
					progressDialog.setMsg("正在发起会议...");
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 }

}
