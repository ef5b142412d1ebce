/*
 * Shows a user's "other expenses" (type 3) in two tabs, unreimbursed and reimbursed, and lets the
 * user create, open and delete entries. Each tab has its own ListView and its own page counter.
 * Both lists share one adapter and one load-more footer, and `isbxd` picks the tab that `initData`
 * and `MTsdaks` act on. `initData` checks the date range typed into the two fields, builds a
 * GetList request and runs `MTsdaks`, whose `onPostExecute` replaces or appends adapter rows.
 * Deleting an entry goes through `MTsc`, and a successful delete or a RESULT_OK from the detail
 * page reloads the unreimbursed tab from page 1.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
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

import com.ixvoro.lvyeyuan.adapter.Fybx_rcfyAdapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ExpensesRCInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 费用报销_日常费用
 * 
 */
public class Fybx_rcfy extends ActivityBase implements View.OnClickListener {

	/**
	 * 初始化变量
	 */
	private Gson gson;
	/**
	 * One loading dialog serves both tasks; each task's onPreExecute sets its own message and
	 * cancel listener before showing it.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Shared by both ListViews; whichever list is loaded last gets it again through setAdapter, so
	 * item clicks read rows from whatever tab filled it.
	 */
	private Fybx_rcfyAdapter rcfyadapter;

	/**
	 * 页面控件引用
	 */
	private Button btn_date, btn_wbx, btn_ybx, btn_cx;
	private EditText et_ks, et_js;
	private ListView ccrz_list;
	private ListView ccrz_list_ybx;
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Page requested for the unreimbursed tab (isuse 0), starting at 1; load-more raises it and
	 * restoreLoadMore steps it back on failure.
	 */
	private int currentPageNumber = 1;// 当前页码
	/**
	 * Page requested for the reimbursed tab (isuse 1), kept apart from currentPageNumber so
	 * switching tabs does not disturb the other tab's paging.
	 */
	private int ywcNumber = 1;// 当前页码
	/**
	 * True selects the unreimbursed tab (ccrz_list, isuse 0, currentPageNumber); false selects the
	 * reimbursed tab (ccrz_list_ybx, isuse 1, ywcNumber).
	 */
	private boolean isbxd = true;// 是否报销单----true
	/**
	 * Set by the query button and cleared by the first "no more rows" response that follows.
	 */
	private boolean iscx = false;// 是否已经条用了查询方法----默认false

	/**
	 * Tells the shared date listener which field to write: true for the start field et_ks, false
	 * for the end field et_js.
	 */
	private boolean isKs;
	UserInfo uInfo;
	/**
	 * Last page parsed for the unreimbursed tab; explist2 below does the same for the reimbursed
	 * tab.
	 */
	List<ExpensesRCInfo> explist = new ArrayList<ExpensesRCInfo>();
	List<ExpensesRCInfo> explist2 = new ArrayList<ExpensesRCInfo>();
	/**
	 * Latest running tasks; the loading dialog's cancel listener reaches the list task through
	 * this field.
	 */
	MTsdaks mTsdaks;
	MTsc mTsc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or Android throws;
		// setFeatureInt then puts the title layout in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fybx_rcfy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		((TextView) this.findViewById(R.id.tv_title_show))
				.setText("其他费用列表");
		btn_date = CommonMethod_1.initButtonTitle(this);
		btn_date.setText("新建");
		// 初始化变量
		initVariable();
		// 初始化页面
		initView();
		// 初始化按钮监听器
		initListener();
		// 初始化数据
		initData();
	}

	/* 初始化变量 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		rcfyadapter = new Fybx_rcfyAdapter(this);
	}

	/* 初始化页面 */
	private void initView() {
		// 页面控件引用
		et_ks = (EditText) findViewById(R.id.et_ks);
		et_js = (EditText) findViewById(R.id.et_js);

		et_ks.setText(AAADateUtil.getDateMonth(-1));
		et_js.setText(AAADateUtil.getDateForward(0));

		btn_wbx = (Button) findViewById(R.id.btn_wbx);
		btn_wbx.setEnabled(false);
		btn_ybx = (Button) findViewById(R.id.btn_ybx);
		btn_cx = (Button) findViewById(R.id.btn_cx);

		ccrz_list = (ListView) findViewById(R.id.ccrz_list);
		ccrz_list_ybx = (ListView) findViewById(R.id.ccrz_list_ybx);
		// 加载更多
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.btn_load_more);

		loadMoreButton.setOnClickListener(new View.OnClickListener() { // 添加事件
					@Override
					public void onClick(View arg0) {
						loadMoreButton.setText("正在加载中...");
						loadMoreButton.setEnabled(false);
						// Each tab pages on its own counter; isbxd picks which one advances before
						// initData re-queries. The button is disabled here and re-enabled when a
						// non-empty page arrives, or with the counter stepped back when the
						// request fails or is cancelled.
						if (isbxd) {
							currentPageNumber++;
							isbxd = true;
						} else {
							ywcNumber++;
							isbxd = false;
						}
						initData();
					}
				});
	}

	private void initListener() {
		btn_date.setOnClickListener(this);
		btn_wbx.setOnClickListener(this);
		btn_ybx.setOnClickListener(this);
		btn_cx.setOnClickListener(this);
		et_ks.setOnClickListener(this);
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
		// listview设置点击监听器
		ccrz_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				// 打开详情页面
				Intent intent = new Intent(Fybx_rcfy.this,
						Fybx_rcfy_xq.class);
				// An IsModify of "0" opens the detail page read-only; any other value opens it for
				// editing. A RESULT_OK from request 999 then reloads the list.
				if (rcfyadapter.datalist.get(position).IsModify.equals("0")) {
					intent.putExtra("pd", "已使用");
				} else {
					intent.putExtra("pd", "修改");
				}
				intent.putExtra("detail",
						gson.toJson(rcfyadapter.datalist.get(position)));
				startActivityForResult(intent, 999);
			}
		});
		// listview设置长按监听器
		ccrz_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only entries whose IsModify is not "0" offer deletion; for the others the long
				// press does nothing.
				if (!rcfyadapter.datalist.get(position).IsModify.equals("0")) {
					final MyAlertDialog mad1 = new MyAlertDialog(
							Fybx_rcfy.this);
					mad1.setTitle("删除");
					mad1.setMessage("是否删除该条其他费用？");
					mad1.setPositiveButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mad1.dismiss();
							// Deletes by the row's ID with type 3 through MTsc, which reloads the
							// unreimbursed tab when the server reports success.
							MessageRequest requestLogin = new MessageRequest(
									"expenses/expenses.asmx/DelYWFY");
							requestLogin.add("id",
									rcfyadapter.datalist.get(position).ID);
							requestLogin.add("type", "3");
							mTsc = new Fybx_rcfy.MTsc();
							mTsc.execute(requestLogin);

						}
					});
					mad1.setNegativeButton("否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mad1.dismiss();
						}
					});
					mad1.show();
				}
				// Returning true consumes the long press even when no dialog was shown, so no item
				// click follows it.
				return true;
			}
		});
		// listview设置点击监听器----已报销单
		ccrz_list_ybx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				// 打开详情页面
				Intent intent = new Intent(Fybx_rcfy.this,
						Fybx_rcfy_xq.class);
				// Reimbursed entries always open read-only and are started without a result, so
				// coming back does not reload the list.
				intent.putExtra("pd", "已使用");
				intent.putExtra("detail",
						gson.toJson(rcfyadapter.datalist.get(position)));
				startActivity(intent);
			}
		});
	}

	/* 初始化数据 */
	private void initData() {
		// The user is read again from the stored login response on every load, and its id goes out
		// as UserId.
		uInfo = gson.fromJson(CommonMethod_Share.getLogin_Resp(Fybx_rcfy.this),
				UserInfo.class);
		// The date span between the two fields must lie from 0 to 365 inclusive. A span of 366 or
		// a negative span only shows a toast, and no request is sent.
		if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
				CommonMethod_1.getStrFrEdit(et_js)) > 365) {
			ShowDialog.showToast(Fybx_rcfy.this, "日期间隔不能超过365天");
		} else if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
				CommonMethod_1.getStrFrEdit(et_js)) < 0) {
			ShowDialog.showToast(Fybx_rcfy.this, "日期间隔不能小于0");
		} else {
			// 添加底部栏: the load-more footer goes on the list of the tab being loaded. One view
			// instance can sit in one list at a time: setting the other list's adapter again makes
			// that list let go of it at once.
			ccrz_list.removeFooterView(loadMoreView);
			ccrz_list_ybx.removeFooterView(loadMoreView);
			if (isbxd) {
				ccrz_list_ybx.setAdapter(rcfyadapter);
				ccrz_list.addFooterView(loadMoreView);
			} else {
				ccrz_list.setAdapter(rcfyadapter);
				ccrz_list_ybx.addFooterView(loadMoreView);
			}
			// One GET-list request per load: the page of the current tab, the two date strings as
			// typed, fixed type 3, and isuse chosen by tab.
			MessageRequest requestLogin = new MessageRequest(
					"expenses/expenses.asmx/GetList");
			if (isbxd) {
				requestLogin.add("page", String.valueOf(currentPageNumber));
			} else {
				requestLogin.add("page", String.valueOf(ywcNumber));
			}
			requestLogin.add("st", et_ks.getText().toString());
			requestLogin.add("et", et_js.getText().toString());
			requestLogin.add("type", "3");
			requestLogin.add("UserId", uInfo.id);
			if (isbxd) {
				requestLogin.add("isuse", "0");
			} else {
				requestLogin.add("isuse", "1");
			}
			mTsdaks = new Fybx_rcfy.MTsdaks();
			mTsdaks.execute(requestLogin);
		}

	}

	/**
	 * Undoes a load-more step after a failed or cancelled request. It only acts when the counter
	 * is above 1, so a failed first-page load leaves the counter at 1 and the button as it was.
	 */
	private void restoreLoadMore() {
		if (isbxd ? currentPageNumber > 1 : ywcNumber > 1) {
			if (isbxd) {
				currentPageNumber--;
			} else {
				ywcNumber--;
			}
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_date) {
			// 点击”新建“按钮跳转页面
			Intent i = new Intent(this, Fybx_rcfy_xq.class);
			i.putExtra("pd", "新建");
			startActivityForResult(i, 999);
		}
		if (v == et_ks) {
			isKs = true;
			showDateDialog();
		}
		if (v == et_js) {
			isKs = false;
			showDateDialog();
		}
		// The query button restarts only the visible tab at page 1 with the current dates; the
		// other tab's counter is kept.
		if (v == btn_cx) {
			iscx = true;
			if (isbxd) {
				currentPageNumber = 1;
				initData();
			} else {
				ywcNumber = 1;
				initData();
			}
		}
		// Switching to the unreimbursed tab restyles both buttons, disables the active one so it
		// cannot be pressed again, swaps list visibility and reloads from page 1.
		if (v == btn_wbx) {
			btn_wbx.setBackgroundResource(R.color.main_bgcolor);
			btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
			btn_wbx.setEnabled(false);
			btn_ybx.setEnabled(true);
			isbxd = true;
			ccrz_list_ybx.setVisibility(View.GONE);
			ccrz_list.setVisibility(View.VISIBLE);
			currentPageNumber = 1;
			initData();
		}
		if (v == btn_ybx) {

			btn_ybx.setBackgroundResource(R.color.main_bgcolor);
			btn_wbx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
			btn_wbx.setEnabled(true);
			btn_ybx.setEnabled(false);
			isbxd = false;
			ccrz_list_ybx.setVisibility(View.VISIBLE);
			ccrz_list.setVisibility(View.GONE);
			ywcNumber = 1;
			initData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns from the detail page leave the list as it is; only RESULT_OK
		// for request 999 resets to the unreimbursed tab.
		if (resultCode == RESULT_OK) {
			if (requestCode == 999) {
				btn_wbx.setBackgroundResource(R.color.main_bgcolor);
				btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
				btn_wbx.setEnabled(false);
				btn_ybx.setEnabled(true);
				isbxd = true;
				ccrz_list_ybx.setVisibility(View.GONE);
				ccrz_list.setVisibility(View.VISIBLE);
				currentPageNumber = 1;
				initData();
			}

		}

	}

	/**
	 * Seeds the shared calendar with the date now in the chosen field, so the picker opens on that
	 * date; Calendar.MONTH is zero-based, as the picker expects.
	 */
	private void showDateDialog() {
		if (isKs) {
			Date date = AAADateUtil
					.getShotDateFromStr(et_ks.getText().toString());
			dateAndTime.setTime(date);
		} else {
			Date date = AAADateUtil
					.getShotDateFromStr(et_js.getText().toString());
			dateAndTime.setTime(date);
		}
		new MyDataPickerDialog(Fybx_rcfy.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * The pattern yields exactly 10 characters, so the substring(0, 10) calls below keep the whole
	 * formatted date.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		// 用户选定日期后写入开始或结束日期输入框
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (isKs) {
				String s = fmtDateAndTime.format(dateAndTime.getTime())
						.substring(0, 10);
				et_ks.setText(s);
				et_js.getText().toString();
			} else {
				String s = fmtDateAndTime.format(dateAndTime.getTime())
						.substring(0, 10);
				et_js.setText(s);
			}

		}
	};

	/**
	 * AsyncTask
	 */
	class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		/**
		 * Any exception from the HTTP call returns null, which onPostExecute reports as a timeout
		 * and answers by rolling back the page counter.
		 */
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			MessageResponse mr = null;
			try {
				mr = MyHttpReq.GetReturnMsg(arg0[0], Fybx_rcfy.this);
				return mr;
			} catch (Exception e) {
				return mr;
			}
		}

		/**
		 * A cancel from the loading dialog rolls back the page counter as well, so the next
		 * load-more asks for the same page again.
		 */
		protected void onCancelled() {
			super.onCancelled();
			restoreLoadMore();
		}

		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					restoreLoadMore();
					ShowDialog.showAlert(Fybx_rcfy.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// A two-character message is treated as "no more rows". On page 1 the tab's
					// list is emptied and its footer removed; on later pages only the footer goes,
					// and the rows already shown stay.
					if (result.message.length() == 2) {
						ShowDialog.showToast(Fybx_rcfy.this, "已全部加载");
						if (iscx) {
							iscx = false;
							if (isbxd) {
								if (currentPageNumber == 1) {
									explist.clear();
									rcfyadapter.resetData(explist);
									ccrz_list.setAdapter(rcfyadapter);
									ccrz_list.removeFooterView(loadMoreView);
								} else {
									ccrz_list.removeFooterView(loadMoreView);
								}
							} else {
								if (ywcNumber == 1) {
									explist2.clear();
									rcfyadapter.resetData(explist2);
									ccrz_list_ybx.setAdapter(rcfyadapter);
									ccrz_list_ybx.removeFooterView(loadMoreView);
								} else {
									ccrz_list_ybx.removeFooterView(loadMoreView);
								}
							}
						}
						if (isbxd) {
							if (currentPageNumber == 1) {
								explist.clear();
								rcfyadapter.resetData(explist);
								ccrz_list.setAdapter(rcfyadapter);
								ccrz_list.removeFooterView(loadMoreView);
							} else {
								ccrz_list.removeFooterView(loadMoreView);
							}
						} else {
							if (ywcNumber == 1) {
								explist2.clear();
								rcfyadapter.resetData(explist2);
								ccrz_list_ybx.setAdapter(rcfyadapter);
								ccrz_list_ybx.removeFooterView(loadMoreView);
							} else {
								ccrz_list_ybx.removeFooterView(loadMoreView);
							}
						}

					} else {
						// Non-empty page: the JSON array is parsed into a new list. Page 1
						// replaces the adapter's rows and later pages append, e.g. page 2 after 10
						// rows gives 10 plus the new rows.
						if (isbxd) {
							explist.clear();
							explist = gson.fromJson(result.message,
									new TypeToken<List<ExpensesRCInfo>>() {
									}.getType());
							if (currentPageNumber == 1) {
								rcfyadapter.resetData(explist);
							} else {
								rcfyadapter.addAllItem(explist);
							}
							// Setting the adapter on the loaded tab's list also releases the
							// shared footer from the other list, as explained at initData.
							ccrz_list.setAdapter(rcfyadapter);
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						} else {
							explist2.clear();
							explist2 = gson.fromJson(result.message,
									new TypeToken<List<ExpensesRCInfo>>() {
									}.getType());
							if (ywcNumber == 1) {
								rcfyadapter.resetData(explist2);
							} else {
								rcfyadapter.addAllItem(explist2);
							}
							ccrz_list_ybx.setAdapter(rcfyadapter);
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}
						// Refreshes the rows after resetData or addAllItem.
						rcfyadapter.notifyDataSetChanged();
					}
				} else {
					// A response whose success is not "true" rolls back the counter and shows the
					// server's message as an alert.
					restoreLoadMore();
					ShowDialog.showAlert(Fybx_rcfy.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Cancelling the dialog calls cancel(true), which may interrupt the background request;
		 * onCancelled then runs in place of onPostExecute.
		 */
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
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

	/**
	 * Runs one delete request. It reports timeout or the server's message on failure; on success
	 * it returns to the unreimbursed tab at page 1 and reloads through initData.
	 */
	class MTsc extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		protected MessageResponse doInBackground(MessageRequest... arg0) {
			MessageResponse mr = null;
			try {
				mr = MyHttpReq.GetReturnMsg(arg0[0], Fybx_rcfy.this);
				return mr;
			} catch (Exception e) {
				return mr;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Fybx_rcfy.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					ShowDialog.showToast(Fybx_rcfy.this, "删除成功");
					// The same tab reset as the unreimbursed-tab button, so the reloaded list is
					// shown from its first page.
					btn_wbx.setBackgroundResource(R.color.main_bgcolor);
					btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
					btn_wbx.setEnabled(false);
					btn_ybx.setEnabled(true);
					isbxd = true;
					ccrz_list_ybx.setVisibility(View.GONE);
					ccrz_list.setVisibility(View.VISIBLE);
					currentPageNumber = 1;
					initData();

				} else {
					ShowDialog.showAlert(Fybx_rcfy.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTsdaks.cancel(true);
					}
				});
				progressDialog.setMsg("正在删除数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
