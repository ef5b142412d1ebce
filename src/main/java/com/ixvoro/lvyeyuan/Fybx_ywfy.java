/*
 * Shows a user's business-expense entries in two tabs, unused and used, each a ListView that
 * shares one adapter, and lets the user page through them, filter by a date range, and open,
 * create or delete entries. initData checks the range, moves the load-more footer and sends a
 * GetList request through LoadTask. LoadTask's result either replaces or extends the adapter's
 * rows, depending on the active tab's page counter. isbxd selects the tab and which of the two
 * page counters is read and changed. Deletion goes through DeleteTask and, like an OK result from
 * the detail screen, returns the view to the unused tab's first page.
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

import com.ixvoro.lvyeyuan.adapter.Fybx_ywfyAdapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ExpensesBusinessInfo;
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

public class Fybx_ywfy extends ActivityBase implements View.OnClickListener{
	
	private Button btn_date,loadMoreButton;
	private EditText et_ks,et_js;
	private Button btn_wbx,btn_ybx,btn_cx;
	private LoadingDialog progressDialog;
	private ListView ywfy_list,ywfy_list_ybx;
	/**
	 * Chooses which date field the shared picker reads from and writes to: true for the start
	 * field, false for the end field; it is set just before each showDateDialog call.
	 */
	private boolean isKs;
	private int currentPageNumber = 1;//当前的页码
	private int ywcNumber = 1;//已完成的业务页码
	private View loadMoreView;//底加载更多
	private boolean isbxd = true;//是否为未使用列表
	/**
	 * Set by the query button and cleared only when a load returns the two-character message
	 * handled in LoadTask.
	 */
	private boolean iscx = false;//是否为查询
	/**
	 * One adapter serves both lists, and both item-click handlers index its datalist, so a row
	 * position refers to whichever tab last loaded data into it.
	 */
	private Fybx_ywfyAdapter ywfyadapter;
	private Gson gson;
	UserInfo uInfo;
	DeleteTask deleteTask;
	LoadTask loadTask;
	/**
	 * Rows parsed from the latest page of the unused tab; explist2 holds the same for the used
	 * tab. Each is replaced by a freshly parsed list on every page that has rows, so neither holds
	 * more than one page.
	 */
	List<ExpensesBusinessInfo> explist = new ArrayList<ExpensesBusinessInfo>();
	List<ExpensesBusinessInfo> explist2 = new ArrayList<ExpensesBusinessInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fybx_ywfy);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("业务费用列表");
		btn_date = CommonMethod_1.initButtonTitle(this);
		btn_date.setText("新建");
		initVariable();
		initView();
		initListener();
		initData();
	}
	private void initVariable(){
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		ywfyadapter = new Fybx_ywfyAdapter(this);
	}
	private void initView(){
		et_ks = (EditText) findViewById(R.id.et_ks);
		et_js = (EditText) findViewById(R.id.et_js);
		// initData later checks these two texts and refuses to load if they are more than 365 days
		// apart or in reverse order.
		et_ks.setText(AAADateUtil.getDateMonth(-1));
		et_js.setText(AAADateUtil.getDateForward(0));
		
		
		btn_wbx = (Button) findViewById(R.id.btn_wbx);
		// The unused tab starts selected, so its button is disabled; every tab switch in this
		// class sets the two tab buttons to opposite enabled states.
		btn_wbx.setEnabled(false);
		btn_ybx = (Button) findViewById(R.id.btn_ybx);
		btn_cx = (Button) findViewById(R.id.btn_cx);
		
		ywfy_list = (ListView) findViewById(R.id.ywfy_list);
		ywfy_list_ybx = (ListView) findViewById(R.id.ywfy_list_ybx);
		
		// Inflated once and reused; initData moves it to whichever list is being loaded.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				// Advances only the active tab's page counter before reloading. The button stays
				// disabled until LoadTask either shows the new page or restoreLoadMore undoes the
				// increment. For example, on the used tab with ywcNumber 2, a click requests page
				// 3.
				if(isbxd){
					currentPageNumber++;
					isbxd = true;
				}else{
					ywcNumber++;
					isbxd = false;
				}
				initData();
			}
		});
	}
	private void initListener(){
		btn_date.setOnClickListener(this);
		btn_wbx.setOnClickListener(this);
		btn_ybx.setOnClickListener(this);
		btn_cx.setOnClickListener(this);
		et_ks.setOnClickListener(this);
		et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = true;
					showDateDialog();
				}
			}
		});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs = false;
					showDateDialog();
				}
			}
		});
		// Rows whose IsModify is "0" open the detail screen read-only as used; any other value
		// opens it for editing. Request code 888 makes onActivityResult reload the unused tab's
		// first page when the detail screen returns RESULT_OK.
		ywfy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Intent intent = new Intent(Fybx_ywfy.this, Fybx_ywfy_xq.class);
				if(ywfyadapter.datalist.get(position).IsModify.equals("0")){
					intent.putExtra("pd", "已使用");
				}else{
					intent.putExtra("pd", "修改");
				}
				intent.putExtra("detail", gson.toJson(ywfyadapter.datalist.get(position)));
				startActivityForResult(intent, 888);
			}	
		});
		ywfy_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only entries that can still be modified offer deletion. For other entries the
				// long press is still consumed by returning true.
				if(!ywfyadapter.datalist.get(position).IsModify.equals("0")){
					
				
				final MyAlertDialog mad1 = new MyAlertDialog(Fybx_ywfy.this);
				mad1.setTitle("删除");
				mad1.setMessage("是否删除该条业务费用？");
				mad1.setPositiveButton("是", new View.OnClickListener() {
					public void onClick(View v) {
						mad1.dismiss();
						// position is final so the confirm handler can read the long-pressed row's
						// ID from the adapter when 是 is tapped.
						MessageRequest request = new MessageRequest("expenses/expenses.asmx/DelYWFY");
						request.add("id",ywfyadapter.datalist.get(position).ID);
						request.add("type","2");//1报销单，2业务费用申请
						deleteTask = new DeleteTask();
						deleteTask.execute(request);
					}
				});
				mad1.setNegativeButton("否", new View.OnClickListener() {
					public void onClick(View v) {
						mad1.dismiss();
					}
				});
				mad1.show();
				}
				return true;
			}
		});
		// Rows on the used tab always open read-only and without a result request, so returning
		// from them does not trigger a reload.
		ywfy_list_ybx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Fybx_ywfy.this, Fybx_ywfy_xq.class);
				intent.putExtra("pd", "已使用");
				intent.putExtra("detail", gson.toJson(ywfyadapter.datalist.get(position)));
				startActivity(intent);
			}	
		});
	}
	/**
	 * Parses the stored login response on each call, so uInfo.id comes from the latest stored
	 * login. Each range check calls AAADateUtil.getDateBetw on the two field texts, and a failing
	 * check only shows a toast and sends no request.
	 */
	private void initData(){
		uInfo = gson.fromJson(CommonMethod_Share.getLogin_Resp(this), UserInfo.class);
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) > 365 ){
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		}else if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) < 0){
			ShowDialog.showToast(this, "日期间隔不能小于0");
		}else{
			// The load-more footer goes on the list of the tab being loaded; setting the other
			// list's adapter again makes that list let go of the view at once.
			ywfy_list.removeFooterView(loadMoreView);
			ywfy_list_ybx.removeFooterView(loadMoreView);
			if(isbxd){
				ywfy_list_ybx.setAdapter(ywfyadapter);
				ywfy_list.addFooterView(loadMoreView);
			}else{
				ywfy_list.setAdapter(ywfyadapter);
				ywfy_list_ybx.addFooterView(loadMoreView);
			}
			// The page sent is the active tab's counter, and isuse matches the tab, so the two
			// tabs page independently.
			MessageRequest request = new MessageRequest("expenses/expenses.asmx/GetList");
			if(isbxd){
				request.add("page",String.valueOf(currentPageNumber));
			}else{
				request.add("page",String.valueOf(ywcNumber));
			}
			request.add("st",et_ks.getText().toString());
			request.add("et",et_js.getText().toString());
			request.add("type","2");//1报销单，2业务费用申请
			request.add("UserId",uInfo.id);//人员id
			if(isbxd){
				request.add("isuse","0");//0为未使用，1为已使用
			}else{
				request.add("isuse","1");
			}
			loadTask = new LoadTask();
			loadTask.execute(request);
		}	
	}
	/**
	 * Undoes a load-more increment after a failed or cancelled load, so the next click requests
	 * the same page again. For example, a currentPageNumber of 3 after a click becomes 2. On page
	 * 1 nothing changes, because a first-page load does not increment the counter.
	 */
	private void restoreLoadMore(){
		if(isbxd ? currentPageNumber > 1 : ywcNumber > 1){
			if(isbxd){
				currentPageNumber--;
			}else{
				ywcNumber--;
			}
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btn_date) {
			Intent intent = new Intent(this, Fybx_ywfy_xq.class);
			intent.putExtra("pd", "新建");
			startActivityForResult(intent, 888);
		}
		if (v == et_ks) {
			isKs = true;
			showDateDialog();
		}
		if (v == et_js) {
			isKs = false;
			showDateDialog();
		}
		// A query restarts the active tab at page 1 with the current date range. iscx marks the
		// load so that an empty result also clears the rows.
		if (v == btn_cx) {
			iscx = true;
			if(isbxd){
				currentPageNumber=1;
				initData();
			}else{
				ywcNumber=1;
				initData();
			}
		}
		// Switching tabs resets only the newly shown tab's counter; the other tab's counter keeps
		// its value until that tab is selected again.
		if (v == btn_wbx) {
			btn_wbx.setBackgroundResource(R.color.main_bgcolor);
			btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
			btn_wbx.setEnabled(false);
			btn_ybx.setEnabled(true);
			isbxd = true;
			ywfy_list_ybx.setVisibility(View.GONE);
			ywfy_list.setVisibility(View.VISIBLE);
			currentPageNumber = 1;
			initData();
		}
		if (v == btn_ybx) {
			btn_ybx.setBackgroundResource(R.color.main_bgcolor);
			btn_wbx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
			btn_wbx.setEnabled(true);
			btn_ybx.setEnabled(false);
			isbxd = false;
			ywfy_list_ybx.setVisibility(View.VISIBLE);
			ywfy_list.setVisibility(View.GONE);
			ywcNumber = 1;
			initData();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// An entry saved in the detail screen returns the view to the unused tab's first page,
			// the same reset the unused tab button performs.
			case 888:
				btn_wbx.setBackgroundResource(R.color.main_bgcolor);
				btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
				btn_wbx.setEnabled(false);
				btn_ybx.setEnabled(true);
				isbxd = true;
				ywfy_list_ybx.setVisibility(View.GONE);
				ywfy_list.setVisibility(View.VISIBLE);
				currentPageNumber = 1;
				initData();
				break;
			}
		}
	}
	/**
	 * Shared by the date callback and showDateDialog; it holds the date of whichever field was
	 * opened last.
	 */
	Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
	DateFormat fmtDateAndTime=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Writes the picked date into the field chosen by isKs. The yyyy-MM-dd pattern gives ten
	 * characters for a four-digit year, so substring(0, 10) keeps the whole string.
	 */
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based like Calendar.MONTH, so it is set without adjustment.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dateString;
			if (isKs) {
				dateString = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_ks.setText(dateString);

				et_js.getText().toString();
			} else {
				dateString = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_js.setText(dateString);
			}
		}
	};
	/**
	 * Seeds the dialog with the date currently in the chosen field, parsed by
	 * AAADateUtil.getShotDateFromStr, so the picker opens on that day.
	 */
	private void showDateDialog() {
		Date Shot_Date;
		if (isKs) {
			Shot_Date = AAADateUtil.getShotDateFromStr(et_ks.getText()
					.toString());
			dateAndTime.setTime(Shot_Date);
		} else {
			Shot_Date = AAADateUtil.getShotDateFromStr(et_js.getText()
					.toString());
			dateAndTime.setTime(Shot_Date);
		}
		DatePickerDialog dateDlg = new MyDataPickerDialog(
				Fybx_ywfy.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH), dateAndTime
						.get(Calendar.DAY_OF_MONTH));
		dateDlg.show();
	}
	/**
	 * Runs the delete request off the UI thread. Any exception becomes a null result, which
	 * onPostExecute reports as a timeout.
	 */
	class DeleteTask extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse messageResponse = MyHttpReq.GetReturnMsg(params[0], Fybx_ywfy.this);
				return messageResponse;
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
				if (null == result) {
					ShowDialog.showAlert(Fybx_ywfy.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					ShowDialog.showToast(Fybx_ywfy.this, "删除成功");
					btn_wbx.setBackgroundResource(R.color.main_bgcolor);
					btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
					btn_wbx.setEnabled(false);
					btn_ybx.setEnabled(true);
					isbxd = true;
					ywfy_list_ybx.setVisibility(View.GONE);
					ywfy_list.setVisibility(View.VISIBLE);
					currentPageNumber = 1;
					initData();
				} else {
					ShowDialog.showAlert(Fybx_ywfy.this,result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			try {
				// The listener cancels through the deleteTask field, which holds the most recently
				// started DeleteTask.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						deleteTask.cancel(true);
					}
				});
				progressDialog.setMsg("正在删除数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fetches one page for the active tab. onPostExecute replaces the rows when the tab's counter
	 * is 1 and appends them otherwise.
	 */
	class LoadTask extends AsyncTask<MessageRequest, Integer,MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse result = MyHttpReq.GetReturnMsg(params[0],Fybx_ywfy.this);
				return result;
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling from the loading dialog rolls back the page increment so load more can
			// retry.
			restoreLoadMore();
		}
		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (null == result) {
					restoreLoadMore();
					ShowDialog.showAlert(Fybx_ywfy.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// A two-character message is handled as no more rows. On page 1 the list is
					// emptied and the footer dropped; on later pages only the footer is removed,
					// so earlier rows stay.
					if (result.message.length() == 2) {
						ShowDialog.showToast(Fybx_ywfy.this,"已全部加载");
						// After a query the same clearing is done here, and iscx is reset so later
						// loads are not treated as queries.
						if(iscx){
							iscx = false;
							if(isbxd){
								if(currentPageNumber == 1){
									explist.clear();
									ywfyadapter.resetData(explist);
									ywfy_list.setAdapter(ywfyadapter);
									ywfy_list.removeFooterView(loadMoreView);
								}else{
									ywfy_list.removeFooterView(loadMoreView);
								}
							}else{
								if(ywcNumber == 1){
									explist2.clear();
									ywfyadapter.resetData(explist2);
									ywfy_list_ybx.setAdapter(ywfyadapter);
									ywfy_list_ybx.removeFooterView(loadMoreView);
								}else{
									ywfy_list_ybx.removeFooterView(loadMoreView);
								}
							}
							
						}
						if(isbxd){
							if(currentPageNumber == 1){
								explist.clear();
								ywfyadapter.resetData(explist);
								ywfy_list.setAdapter(ywfyadapter);
								ywfy_list.removeFooterView(loadMoreView);
							}else{
								ywfy_list.removeFooterView(loadMoreView);
							}
						}else{
							if(ywcNumber == 1){
								explist2.clear();
								ywfyadapter.resetData(explist2);
								ywfy_list_ybx.setAdapter(ywfyadapter);
								ywfy_list_ybx.removeFooterView(loadMoreView);
							}else{
								ywfy_list_ybx.removeFooterView(loadMoreView);
							}
						}
					} else {
						if(isbxd){
							explist.clear();
							// The parsed page replaces the adapter's rows on page 1 and is
							// appended on later pages. For example, page 2 on the unused tab adds
							// its rows after those of page 1.
							explist = gson.fromJson(result.message, new TypeToken<List<ExpensesBusinessInfo>>(){}.getType());
							if(currentPageNumber == 1){
								ywfyadapter.resetData(explist);
							}else{
								ywfyadapter.addAllItem(explist);
							}
							// Setting the adapter again attaches the shared adapter to this list,
							// since initData last handed it to the other list.
							ywfy_list.setAdapter(ywfyadapter);
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}else{
							explist2.clear();
							explist2 = gson.fromJson(result.message, new TypeToken<List<ExpensesBusinessInfo>>(){}.getType());
							if(ywcNumber == 1){
								ywfyadapter.resetData(explist2);
							}else{
								ywfyadapter.addAllItem(explist2);
							}
							ywfy_list_ybx.setAdapter(ywfyadapter);
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}
					}
				} else {
					// A response whose success is not "true" rolls back the page like a timeout
					// and shows the returned message.
					restoreLoadMore();
					ShowDialog.showAlert(Fybx_ywfy.this,result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			try {
				// The listener is replaced on every run so it cancels the current LoadTask through
				// the loadTask field.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						loadTask.cancel(true);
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
