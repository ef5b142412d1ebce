/*
 * An order search screen with a start date field, an end date field and a search button. Both date
 * fields open a date picker on click or on focus; the shared isKs flag records which field the
 * picker edits, and the shared dateAndTime calendar carries the date from showDateDialog to
 * gbdateLis. Searching runs only when the button is pressed: initData checks that the span is
 * between 0 and 365 days, then posts the range to "K3/Order.asmx/SearchOrderList" through the
 * inner AsyncTask, which parses a list of OrderInfo into the adapter. Tapping a row opens DdsbAdd
 * when its IsEdit is "1" and Ddsb_detaile otherwise, passing the row as the "dyckd" extra.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Ddsb_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.OrderInfo;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ddck extends ActivityBase implements View.OnClickListener {

	private ListView main_list;
	private Ddsb_Adapter dataAda;
	private EditText et_ks;
	private EditText et_end;

	private Button btnSerch;
	/**
	 * One Gson instance parses both the stored login info and the order list response.
	 */
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ddck_all);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("订单查询");
		CommonMethod_1.initTitle(this);
		// initVariable runs first because initView attaches dataAda to the list, and initListener
		// needs the views that initView finds.
		initVariable();
		initView();
		initListener();
	}

	private void initVariable() {
		dataAda = new Ddsb_Adapter(this);
	}

	private void initView() {
		main_list = (ListView) findViewById(R.id.main_list);
		main_list.setAdapter(dataAda);
		et_ks = (EditText) findViewById(R.id.et_ks);
		et_end = (EditText) findViewById(R.id.et_js);
		btnSerch = (Button) findViewById(R.id.btn_commit);
	}

	private void initListener() {
		// 绑定监听器
		et_ks.setOnClickListener(onclk);
		// The date fields and the button share onclk, which tells them apart by object identity.
		et_end.setOnClickListener(onclk);
		// 绑定监听器
		btnSerch.setOnClickListener(onclk);
		// The default texts must be in a format getShotDateFromStr can parse, because
		// showDateDialog seeds the picker from them.
		et_ks.setText(AAADateUtil.getDate());
		et_end.setText(AAADateUtil.getDateForward(0));

		// Both focus and click open the picker, each setting isKs first so that gbdateLis writes
		// the chosen date into the correct field.
		et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = true;
					showDateDialog();
				}

			}
		});
		et_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = false;
					showDateDialog();
				}

			}
		});
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// IsEdit is compared as the string "1"; the row object goes into the intent, so
				// OrderInfo must be Serializable or Parcelable for putExtra to accept it.
				if (dataAda.getItem(position).IsEdit.equals("1")) {
					Intent intent = new Intent(Ddck.this, DdsbAdd.class);
					intent.putExtra("dyckd", dataAda.getItem(position));
					startActivity(intent);
				} else {
					Intent intent = new Intent(Ddck.this,
							Ddsb_detaile.class);
					intent.putExtra("dyckd", dataAda.getItem(position));
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		// getDateBetw is computed twice with the same inputs: a span of 366 rejects the search,
		// 365 is accepted, and a negative span (end before start) is rejected by the next branch.
		if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
				CommonMethod_1.getStrFrEdit(et_end)) > 365) {
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		} else if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
				CommonMethod_1.getStrFrEdit(et_end)) < 0) {
			ShowDialog.showToast(this, "日期间隔不能小于0");
		} else {
			UserInfo userInfo = gson.fromJson(
					CommonMethod_Share.getFrShare(this, "Login_Resp"),
					UserInfo.class);
			MessageRequest request = new MessageRequest(
					"K3/Order.asmx/SearchOrderList");
			request.add("AccountID", userInfo.AccountID);
			request.add("RoleID",
					CommonMethod_Share.getUserRole(myActivity).RoleID);
			request.add("UserID", CommonMethod_Share.getUserId(this));
			// The raw field text is sent, in the yyyy-MM-dd form the picker writes.
			request.add("StartTime", et_ks.getText().toString());
			request.add("EndTime", et_end.getText().toString());
			// A new task is created per search because an AsyncTask runs only once.
			new DdReq().execute(request);
		}

	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, DdsbAdd.class));
	}

	/**
	 * True while the start field is being edited, false for the end field; showDateDialog and
	 * gbdateLis both read it.
	 */
	private boolean isKs;
	/**
	 * This pattern always formats to exactly ten characters, so the later substring(0, 10) keeps
	 * the whole string.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reused for every dialog: showDateDialog loads the field's current date into it, and
	 * onDateSet overwrites year, month and day before formatting.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	private void showDateDialog() {// 调用DatePickerDialog
		// 函数，并将gbdateLis作为参数传入
		if (isKs) {
			// The picker opens on the date already in the field rather than on today.
			Date date = AAADateUtil.getShotDateFromStr(et_ks.getText()
					.toString());
			dateAndTime.setTime(date);
		} else {
			Date date = AAADateUtil.getShotDateFromStr(et_end.getText()
					.toString());
			dateAndTime.setTime(date);
		}
		// Calendar.MONTH is zero-based, which is the same convention DatePickerDialog expects, so
		// it is passed through unchanged.
		new MyDataPickerDialog(
				this,
				DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis,
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			// monthOfYear arrives zero-based, like Calendar.MONTH, so it is stored without
			// adjustment.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (isKs) {
				String billDate = fmtDateAndTime
						.format(dateAndTime.getTime());
				String substring = billDate.substring(0, 10);
				et_ks.setText(substring);
				String ksDate = et_end.getText().toString();
			} else {
				String billDate = fmtDateAndTime
						.format(dateAndTime.getTime());
				String substring = billDate.substring(0, 10);
				et_end.setText(substring);
			}
		}
	};

	View.OnClickListener onclk = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Separate ifs are used, but each view matches at most one branch.
			if (view == et_ks) {
				isKs = true;
				showDateDialog();

			}
			if (view == et_end) {
				isKs = false;
				showDateDialog();
			}
			if (view == btnSerch) {
				initData();
			}
		}
	};

	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				return MyHttpReq.GetReturnMsg(arg0[0], Ddck.this);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse loginResult) {
			try {
				progressDialog.dismiss();
				if (loginResult == null) {
					ShowDialog.showAlert(Ddck.this, "访问超时！请重试！");
				} else {
					if (loginResult.success.equals("true")) {
						// A TypeToken is needed because List<OrderInfo>.class cannot be written
						// under type erasure, so Gson gets the full generic type this way.
						Type type = new TypeToken<List<OrderInfo>>() {
						}.getType();
						List<OrderInfo> data = gson.fromJson(
								loginResult.message, type);
						dataAda.resetData(data);
					} else {
						ShowDialog.showAlert(Ddck.this,
								loginResult.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Ddck.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task, and onPostExecute is then
						// skipped in favour of onCancelled.
						DdReq.this.cancel(true);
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
