/*
 * Searches approval records. initData sets a default date range and starts SpReq to load template
 * categories. When SpReq succeeds it fills three spinners: category, template type (which depends
 * on category) and status; choosing a type sets queryId. The search button requires a template and
 * a range of 0 to 365 days, then SPQuery posts the criteria. When the reply message is longer than
 * two characters, SPQuery opens SearchResult with the raw JSON, the range and the template id.
 * Both date fields share one picker, and isKs decides which field receives the chosen date.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CoordinationType;
import com.ixvoro.lvyeyuan.message.CoordinationTypeClass;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 审批记录查询
 */
public class SpQuery extends ActivityBase implements View.OnClickListener {

	private EditText et_ks, et_js;
	private Button btn_search;
	private Spinner sp_spquery_type;
	private Spinner spquery_zt;
	private Spinner sp_spquery_fl;
	private ArrayAdapter<String> adapter_sp;
	private ArrayAdapter<String> adapter_sp1;
	private ArrayAdapter<String> adapter_spzt;
	/**
	 * Types of the chosen category; null while the category placeholder is selected. Type spinner
	 * position i maps to index i-1.
	 */
	private List<CoordinationType> list;
	private Gson gson = new Gson();
	private List<String> spztinlist = new ArrayList<String>();
	/**
	 * Status text sent as State; its start value matches the first entry of the status spinner.
	 */
	private String sxzt = "全部";
	private List<CoordinationTypeClass> list_one = new ArrayList<CoordinationTypeClass>();
	private List<String> xtfllist = new ArrayList<String>();
	private List<String> xtmblist = new ArrayList<String>();
	/**
	 * ID of the chosen template type; while empty, the search is refused. Any category change
	 * resets it.
	 */
	private String queryId = "";
	private EditText et_fqr;			//发起人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sp_query);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("审批记录查询");
		CommonMethod_1.initTitle(this);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		et_ks = (EditText) findViewById(R.id.et_ks);
		et_ks.setInputType(InputType.TYPE_NULL);// 输入类型
		et_js = (EditText) findViewById(R.id.et_js);
		et_js.setInputType(InputType.TYPE_NULL);// 输入类型
		btn_search = (Button) findViewById(R.id.spquery_btn);
		sp_spquery_type = (Spinner) findViewById(R.id.spquery_sp);
		spquery_zt = (Spinner) findViewById(R.id.spquery_zt);
		sp_spquery_fl = (Spinner) findViewById(R.id.spquery_sp_type);
		et_fqr = (EditText) findViewById(R.id.et_fqr);//发起人
	}

	private void initListener() {

		btn_search.setOnClickListener(this);
		spquery_zt
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> p, View v, int i,	long id) {
						// The displayed label itself is kept, so the server receives the same text
						// the user sees.
						sxzt = (String) spquery_zt.getSelectedItem();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		et_ks.setOnClickListener(this);
		// The picker opens on focus gain as well as on click, because a first tap on an unfocused
		// EditText only moves focus and does not fire onClick.
		et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					isKs = true;
					showDateDialog();
				}
			}

		});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					isKs = false;
					showDateDialog();
				}
			}
		});

	}

	private void initData() {
		// 默认前面31天
		et_ks.setText(AAADateUtil.getDateForward(-31));
		et_js.setText(AAADateUtil.getDateForward(0));
		MessageRequest message = new MessageRequest(
				"coordination/coordination.asmx/TypeClassList");
		// The spinners are built only when this request succeeds; until then queryId stays empty
		// and every search is refused.
		new SpReq().execute(message);
	}

	/**
	 * True sends the picked date to the start field and false to the end field; every path sets it
	 * before calling showDateDialog.
	 */
	boolean isKs;

	@Override
	public void onClick(View v) {
		if (v == btn_search) {
			uploadData();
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
	 * Seeded from the target field's text in showDateDialog, so the picker opens at the date
	 * already shown.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");

	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (isKs == true) {
				// The pattern yyyy-MM-dd always yields exactly ten characters, so the substring
				// keeps the whole formatted date.
				String tempreply = fmtDateAndTime.format(dateAndTime.getTime())
						.substring(0, 10);
				et_ks.setText(tempreply);
				String replyjs = et_js.getText().toString();

			} else {
				String tempreply = fmtDateAndTime.format(dateAndTime.getTime())
						.substring(0, 10);
				et_js.setText(tempreply);
			}
		}

	};

	// 日期选择对话框
	private void showDateDialog() {
		// 以输入框中的日期作为初始日期
		if (isKs)
			dateAndTime.setTime(AAADateUtil.getShotDateFromStr(et_ks.getText()
					.toString()));
		else
			dateAndTime.setTime(AAADateUtil.getShotDateFromStr(et_js.getText()
					.toString()));
		// The picker starts from dateAndTime, whose month is zero-based, as DatePickerDialog
		// expects.
		new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void uploadData() {
		// Checks run in order: template chosen, gap at most 365 days, gap not negative. The 31-day
		// default range passes both range checks.
		if (TextUtils.isEmpty(queryId))
			ShowDialog.showToast(this, "请选择审批类型");
		else if (AAADateUtil.getDateBetw(
				CommonMethod_1.getStrFrEdit(et_ks),
				CommonMethod_1.getStrFrEdit(et_js)) > 365)
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		else if (AAADateUtil.getDateBetw(
				CommonMethod_1.getStrFrEdit(et_ks),
				CommonMethod_1.getStrFrEdit(et_js)) < 0)
			ShowDialog.showToast(this, "日期间隔不能小于0");
		else {
			MessageRequest message = new MessageRequest(
					"coordination/coordination.asmx/SpList");
			message.add("userid", CommonMethod_Share.getUserId(this));
			// Requests a single first page of up to 1000 records, with no paging afterwards.
			message.add("limit", "1000");
			message.add("page", "1");
			message.add("st", CommonMethod_1.getStrFrEdit(et_ks));
			message.add("et", CommonMethod_1.getStrFrEdit(et_js));
			if(et_fqr.getText().toString() ==null) message.add("FQR", "");
			else message.add("FQR", et_fqr.getText().toString());
			message.add("State", sxzt);
			message.add("TemplateId", queryId);
			spQuery = new SPQuery();
			spQuery.execute(message);
		}
	}

	SPQuery spQuery;

	class SPQuery extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog_2;

		@Override
		protected MessageResponse doInBackground(MessageRequest... paramms) {
			try {
				return MyHttpReq.GetReturnMsg(paramms[0], SpQuery.this);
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
			progressDialog_2.dismiss();
			if (result == null) {
				ShowDialog.showAlert(SpQuery.this, "访问超时！请重试！");
			} else if (result.success.equals("true")) {
				// A message of two characters or fewer counts as no result; an empty JSON array,
				// "[]", has length 2.
				if (result.message.length() <= 2) {
					ShowDialog.showAlert(SpQuery.this, "查询无结果");
				} else {
					Intent intent = new Intent(SpQuery.this, SearchResult.class);
					// The raw JSON goes along with the range and the template id, so SearchResult
					// can parse it and knows the criteria used.
					intent.putExtra("ckinfo", result.message);
					intent.putExtra("et_ks",
							CommonMethod_1.getStrFrEdit(et_ks));
					intent.putExtra("et_js",
							CommonMethod_1.getStrFrEdit(et_js));
					intent.putExtra("TemplateId", queryId);
					startActivity(intent);
				}

			} else {
				ShowDialog.showAlert(SpQuery.this, result.message);
			}
		}

		@Override
		protected void onPreExecute() {

			try {
				progressDialog_2 = new LoadingDialog(SpQuery.this);
				// Cancelling only dismisses the dialog; the task keeps running and onPostExecute
				// still handles the reply.
				progressDialog_2.setCancelable(true);
				progressDialog_2
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				Log.i("-------1", "获取数据");
				progressDialog_2.setMsg("正在获取数据...");
				progressDialog_2.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	class SpReq extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog_1;

		@Override
		protected MessageResponse doInBackground(MessageRequest... paramms) {
			try {
				return MyHttpReq.GetReturnMsg(paramms[0], SpQuery.this);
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
				progressDialog_1.dismiss();
				if (result == null) {
					ShowDialog.showAlert(SpQuery.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// Each parsed category carries a Name for the spinner and a TypeList that
					// fills the type spinner.
					list_one = gson.fromJson(result.message,
							new TypeToken<List<CoordinationTypeClass>>() {
							}.getType());
					// A placeholder sits at position 0, so category position i maps to
					// list_one.get(i - 1).
					xtfllist.add(0, "模板分类:");
					for (CoordinationTypeClass item : list_one) {
						xtfllist.add(item.Name);
					}
					adapter_sp1 = new ArrayAdapter<String>(SpQuery.this,
							android.R.layout.simple_spinner_item, xtfllist);
					adapter_sp1
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_spquery_fl.setAdapter(adapter_sp1);
					sp_spquery_fl
							.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> p,
										View v, int i, long id) {
									// Choosing the placeholder empties the type list and clears
									// queryId, so a search is refused until a type is chosen
									// again.
									if (i == 0) {
										list = null;
										xtmblist.clear();
										xtmblist.add(0, "模板类型");
										queryId = "";
									}
									if (i > 0) {
										xtmblist.clear();
										xtmblist.add(0, "模板类型");
										queryId = "";
										// The type spinner now reads this category's TypeList, and
										// a new category always clears queryId so an old type's ID
										// cannot be sent.
										list = list_one.get(i - 1).TypeList;
										for (CoordinationType item : list) {
											xtmblist.add(item.Name);
										}
									}
									// adapter_sp is created later in this same onPostExecute,
									// before the spinner calls back. Resetting to position 0 stops
									// a type index from the old category staying selected.
									adapter_sp.notifyDataSetChanged();
									sp_spquery_type.setSelection(0);
								}

								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
					xtmblist.add(0, "模板类型");
					adapter_sp = new ArrayAdapter<String>(SpQuery.this,
							android.R.layout.simple_spinner_item, xtmblist);
					adapter_sp
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_spquery_type.setAdapter(adapter_sp);
					sp_spquery_type
							.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> p,
										View v, int i, long id) {
									// Position 0 leaves queryId as it is; it was already cleared
									// when the category changed.
									if (i > 0) {
										queryId = list.get(i - 1).ID;
									}
								}

								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
					// The status labels are fixed here, and the chosen label becomes sxzt.
					spztinlist = new ArrayList<String>();
					spztinlist.add("全部");
					spztinlist.add("待处理");
					spztinlist.add("通过并继续");
					spztinlist.add("审批完成");
					spztinlist.add("退回");

					adapter_spzt = new ArrayAdapter<String>(SpQuery.this,
							android.R.layout.simple_spinner_item, spztinlist);
					adapter_spzt
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spquery_zt.setAdapter(adapter_spzt);
				} else {
					ShowDialog.showAlert(SpQuery.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// A new dialog is made for each run; cancelling it only hides it and does not stop
				// the request.
				progressDialog_1 = new LoadingDialog(SpQuery.this);
				progressDialog_1
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				Log.i("-------", "获取数据");
				progressDialog_1.setMsg("正在获取数据...");
				progressDialog_1.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
