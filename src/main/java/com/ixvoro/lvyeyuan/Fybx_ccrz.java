/*
 * Shows the current user's travel log entries in two tabs over a chosen date range, fetched page
 * by page from the expenses service: entries with isuse 0 (the unclaimed tab) and entries with
 * isuse 1 (the used tab). Both tabs share one adapter and one load-more footer. The flag isbxd
 * picks the active tab, its list, its page counter and the isuse value sent. initData checks the
 * range and starts GetListTask, whose result replaces the adapter's rows on page 1 or appends them
 * on later pages. A successful create, edit or delete returns the screen to the unclaimed tab at
 * page 1 and reloads it.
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

import com.ixvoro.lvyeyuan.adapter.Fybx_ccrzAdapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ExpensesTravelInfo;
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

public class Fybx_ccrz extends ActivityBase implements View.OnClickListener {
	private Gson gson;
	private ListView ccrz_list,ccrz_list_ybx;
	private EditText et_ks,et_js;
	private Button btn_ybx,btn_wbx,btn_cx,btn_date;
	private LoadingDialog progressDialog;	
	private Fybx_ccrzAdapter ccrzadapter;
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * isKs tells the date picker which field to fill: true for the start field et_ks, false for
	 * the end field et_js. iscx is set by the query button and cleared when a reply comes back
	 * empty.
	 */
	private boolean isKs,iscx;
	/**
	 * Page counters are 1-based and kept per tab: currentPageNumber for the unclaimed list and
	 * ywcNumber for the used list. Each is reset to 1 on a new query or a tab switch.
	 */
	private int currentPageNumber=1,ywcNumber=1;
	/**
	 * True while the unclaimed tab (isuse 0) is active and false for the used tab (isuse 1). Every
	 * load, footer move and page step reads it.
	 */
	private boolean isbxd=true;
	/**
	 * Hold the most recent page parsed for each tab before it is handed to the shared adapter.
	 */
	List<ExpensesTravelInfo> explist=new ArrayList<ExpensesTravelInfo>();
	List<ExpensesTravelInfo> explist2=new ArrayList<ExpensesTravelInfo>();
	UserInfo uInfo;
	GetListTask getListTask;
	DeleteDataTask deleteDataTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
		setContentView(R.layout.fybx_ccrz);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		TextView tvTitle=(TextView)findViewById(R.id.tv_title_show);
		tvTitle.setText("出差日志列表");
		btn_date=CommonMethod_1.initButtonTitle(this);
	    btn_date.setText("新建");
		initVariable();
		initView();
		initListener();
		initData();
	}
	/**
	 * 初始化数据其它参数
	 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		ccrzadapter=new Fybx_ccrzAdapter(this);
	}
	/**
	 * 初始化UI组件
	 */
	private void initView() {
		et_ks=(EditText)findViewById(R.id.et_ks);
		et_js=(EditText)findViewById(R.id.et_js);
		et_ks.setText(AAADateUtil.getDateMonth(-1));
		et_js.setText(AAADateUtil.getDateForward(0));
		btn_wbx=(Button)findViewById(R.id.btn_wbx);
		// The unclaimed tab starts active, so its button is disabled to mark it as selected.
		btn_wbx.setEnabled(false);
		btn_ybx=(Button)findViewById(R.id.btn_ybx);
		btn_cx=(Button)findViewById(R.id.btn_cx);
		ccrz_list=(ListView)findViewById(R.id.ccrz_list);
		ccrz_list_ybx=(ListView)findViewById(R.id.ccrz_list_ybx);
		
		loadMoreView=getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton=(Button)loadMoreView.findViewById(R.id.btn_load_more);
		// Load more steps the active tab's page counter and reloads. The button stays disabled
		// with a loading label until a result re-arms it or restoreLoadMore rolls the counter
		// back.
		loadMoreButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				if(isbxd)
				{
					currentPageNumber++;
					isbxd=true;
				}
				else
				{
					ywcNumber++;
					isbxd=false;
				}
				initData();
			}});
	}
	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		btn_date.setOnClickListener(this);
		btn_wbx.setOnClickListener(this);
		btn_ybx.setOnClickListener(this);
		btn_cx.setOnClickListener(this);
		et_ks.setOnClickListener(this);
		// Focus opens the picker as well as a click does. isKs is set first because both
		// showDateDialog and gbdateLis read it.
		et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					isKs=true;
					showDateDialog();
				}
			}});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					isKs=false;
					showDateDialog();
				}
			}});
		ccrz_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent=new Intent(Fybx_ccrz.this,Fybx_ccrz_xq.class);
				// An IsModify of "0" opens the detail screen with "已使用", and any other value opens
				// it with "修改". Request code 999 lets onActivityResult reload the list on success.
				if(ccrzadapter.datalist.get(position).IsModify.equals("0"))
					intent.putExtra("pd","已使用");
				else
					intent.putExtra("pd","修改");
				intent.putExtra("cctime",ccrzadapter.datalist.get(position).TravelDate);
				intent.putExtra("detail",gson.toJson(ccrzadapter.datalist.get(position)));
				startActivityForResult(intent, 999);
			}});
		ccrz_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Entries with IsModify "0" get no delete dialog, but returning true still
				// consumes the long press so no item click follows.
				if(!ccrzadapter.datalist.get(position).IsModify.equals("0"))
				{
					final MyAlertDialog mad1=new MyAlertDialog(Fybx_ccrz.this);
					mad1.setTitle("删除");
					mad1.setMessage("是否删除该条出差日志？");
					mad1.setPositiveButton("是", new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							mad1.dismiss();
							// The entry ID is sent with type "1", the same type value the list
							// request uses.
							MessageRequest req=new MessageRequest("expenses/expenses.asmx/DelYWFY");
							req.add("id",ccrzadapter.datalist.get(position).ID);
							req.add("type","1");
							deleteDataTask=new DeleteDataTask();
							deleteDataTask.execute(req);
						}});
					mad1.setNegativeButton("否", new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							mad1.dismiss();
						}});
					mad1.show();
				}
				return true;
			}});
		ccrz_list_ybx.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(Fybx_ccrz.this,Fybx_ccrz_xq.class);
				intent.putExtra("pd","已使用");
				// The date and the detail both come from the shared adapter.
				intent.putExtra("cctime",ccrzadapter.datalist.get(position).TravelDate);
				intent.putExtra("detail",gson.toJson(ccrzadapter.datalist.get(position)));
				// Opened without a result, so coming back from a used entry does not reload the
				// list.
				startActivity(intent);
			}});
	}
	/**
	 * 加载数据
	 */
	private void initData() {
		// The stored login response is parsed again on every load to get the user id sent with the
		// request.
		uInfo=gson.fromJson(CommonMethod_Share.getLogin_Resp(Fybx_ccrz.this), UserInfo.class);
		// getDateBetw on the start and end text gives the span. A span over 365 or below 0 only
		// shows a toast, and no request is sent.
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),CommonMethod_1.getStrFrEdit(et_js))>365)
			ShowDialog.showToast(this, "日期间隔不能超过365天");
		else if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),CommonMethod_1.getStrFrEdit(et_js))<0)
			ShowDialog.showToast(this, "日期间隔不能小于0");
		else
		{
			// The load-more footer goes on the list of the tab being loaded; setting the other
			// list's adapter again makes that list let go of the view at once.
			ccrz_list.removeFooterView(loadMoreView);
			ccrz_list_ybx.removeFooterView(loadMoreView);
			if(isbxd)
			{
				ccrz_list_ybx.setAdapter(ccrzadapter);
				ccrz_list.addFooterView(loadMoreView);
			}
			else
			{
				ccrz_list.setAdapter(ccrzadapter);
				ccrz_list_ybx.addFooterView(loadMoreView);
			}
			// The request carries the active tab's page, the raw text of both date fields, type
			// "1", the user id, and isuse 0 for unclaimed or 1 for used.
			MessageRequest req=new MessageRequest("expenses/expenses.asmx/GetList");
			if(isbxd)
				req.add("page",String.valueOf(currentPageNumber));
			else
				req.add("page",String.valueOf(ywcNumber));
			req.add("st",et_ks.getText().toString());
			req.add("et",et_js.getText().toString());
			req.add("type","1");
			req.add("UserId", uInfo.id);
			if(isbxd)
				req.add("isuse", "0");
			else
				req.add("isuse", "1");
			getListTask = new GetListTask();
			getListTask.execute(req);
		}
	}
	private void restoreLoadMore() {
		// Undoes the page step made by load more after a failed or cancelled fetch. For example,
		// if page 3 fails the counter drops to 2, so the next tap asks for page 3 again. On page 1
		// nothing changes, including the button.
		if(isbxd?currentPageNumber>1:ywcNumber>1)
		{
			if(isbxd)
				currentPageNumber--;
			else
				ywcNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}
	@Override
	public void onClick(View v) {
		// Each branch is a separate if, but a view matches at most one of them.
		if(v==btn_date)
		{
			Intent intent=new Intent(Fybx_ccrz.this,Fybx_ccrz_xq.class);
			intent.putExtra("pd", "新建");
			startActivityForResult(intent, 999);
		}
		if (v==et_ks)
		{
			isKs=true;
			showDateDialog();
		}
		if (v==et_js)
		{
			isKs=false;
			showDateDialog();
		}
		if(v==btn_cx)
		{
			// Marks a query, then restarts the active tab's counter at 1 before loading.
			iscx=true;
			if(isbxd)
			{
				currentPageNumber=1;
				initData();
			}
			else
			{
				ywcNumber=1;
				initData();
			}
		}
		if(v==btn_wbx)
		{
			// Switches to the unclaimed tab: highlights it, disables its own button, shows its
			// list, restarts at page 1 and reloads.
			btn_wbx.setBackgroundResource(R.color.main_bgcolor);
			btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
			btn_wbx.setEnabled(false);
			btn_ybx.setEnabled(true);
			isbxd=true;
			ccrz_list_ybx.setVisibility(View.GONE);
			ccrz_list.setVisibility(View.VISIBLE);
			currentPageNumber=1;
			initData();
		}
		if(v==btn_ybx)
		{
			// Mirror of the branch above for the used tab, with its own counter ywcNumber.
			btn_ybx.setBackgroundResource(R.color.main_bgcolor);
			btn_wbx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
			btn_wbx.setEnabled(true);
			btn_ybx.setEnabled(false);
			isbxd=false;
			ccrz_list_ybx.setVisibility(View.VISIBLE);
			ccrz_list.setVisibility(View.GONE);
			ywcNumber=1;
			initData();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the screen returns to the
		// unclaimed tab at page 1 so the changed entry shows.
		if(resultCode==RESULT_OK&&requestCode==999)
		{
			btn_wbx.setBackgroundResource(R.color.main_bgcolor);
			btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
			btn_wbx.setEnabled(false);
			btn_ybx.setEnabled(true);
			isbxd=true;
			ccrz_list_ybx.setVisibility(View.GONE);
			ccrz_list.setVisibility(View.VISIBLE);
			currentPageNumber=1;
			initData();
		}
	}
	/**
	 * 获取日期dialog框
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * One calendar is shared by the picker and its listener, and it is set from the field text
	 * each time the dialog opens.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Loads the chosen field's current text into dateAndTime so the picker opens on that date.
	 * Calendar's 0-based month is what DatePicker expects, so it is passed through unchanged.
	 */
	private void showDateDialog() {
		String str;
		if(isKs)
		{
			str=et_ks.getText().toString();
			Date date=AAADateUtil.getShotDateFromStr(str);			
			dateAndTime.setTime(date);
		}
		else
		{
			str=et_js.getText().toString();
			Date date=AAADateUtil.getShotDateFromStr(str);	
			dateAndTime.setTime(date);
		}
		new MyDataPickerDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}
	/**
	 * Writes the picked date back into the field chosen by isKs. It does not reload, so the new
	 * range applies on the next query or load.
	 */
	DatePickerDialog.OnDateSetListener gbdateLis=new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, month);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if(isKs)
			{
				// The yyyy-MM-dd pattern yields exactly 10 characters, so substring(0, 10) keeps
				// the whole date.
				String ksrq = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_ks.setText(ksrq);
				String jsrq=et_js.getText().toString();
			}
			else
			{
				String jsrq = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_js.setText(jsrq);
			}
		}};
		/**
		 * 查询
		 *
		 */
		class GetListTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
			@Override
			protected MessageResponse doInBackground(MessageRequest... arg0) {
				MessageResponse result = null;
				try {
					// Any exception during the request is swallowed and leaves null, which
					// onPostExecute reports as a timeout.
					result = MyHttpReq.GetReturnMsg(arg0[0], Fybx_ccrz.this);
				} catch (Exception e) {
				}
				return result;
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
				restoreLoadMore();
			}
			@Override
			protected void onPostExecute(MessageResponse result) {
				try {
					// 关闭进度提示框
					progressDialog.dismiss();
					// A null result means the request threw; the page counter is stepped back.
					if (result == null) 
					{
						restoreLoadMore();
						ShowDialog.showAlert(Fybx_ccrz.this, "访问超时！请重试！");
					}
					else if (result.success.equals("true")) {
						// A two-character message, such as an empty JSON array, means the page has
						// no rows. On page 1 the tab's list is emptied, and on any page the footer
						// is removed so no further pages are asked for.
						if(result.message.length() == 2) {
							ShowDialog.showToast(Fybx_ccrz.this, "已全部加载");
							// The query flag is cleared here, so it only affects the reply to the
							// query that set it.
							if(iscx)
							{
								iscx=false;
								if(isbxd)
								{
									if(currentPageNumber==1)
									{
										explist.clear();
										ccrzadapter.resetData(explist);
										ccrz_list.setAdapter(ccrzadapter);
										ccrz_list.removeFooterView(loadMoreView);
									}			
									else
										ccrz_list.removeFooterView(loadMoreView);
								}
								else
								{
									if(ywcNumber==1)
									{
										explist2.clear();
										ccrzadapter.resetData(explist2);
										ccrz_list_ybx.setAdapter(ccrzadapter);
										ccrz_list_ybx.removeFooterView(loadMoreView);
									}			
									else
										ccrz_list_ybx.removeFooterView(loadMoreView);
								}
							}
							if(isbxd)
							{
								if(currentPageNumber==1)
								{
									explist.clear();
									ccrzadapter.resetData(explist);
									ccrz_list.setAdapter(ccrzadapter);
									ccrz_list.removeFooterView(loadMoreView);
								}			
								else
									ccrz_list.removeFooterView(loadMoreView);
							}
							else
							{
								if(ywcNumber==1)
								{
									explist2.clear();
									ccrzadapter.resetData(explist2);
									ccrz_list_ybx.setAdapter(ccrzadapter);
									ccrz_list_ybx.removeFooterView(loadMoreView);
								}			
								else
									ccrz_list_ybx.removeFooterView(loadMoreView);
							}
						}
						else
						{
							// The reply is parsed as a list of entries. Page 1 replaces the
							// adapter's rows so a new query or tab drops old ones, and later pages
							// append. The list then gets the adapter again before the load-more
							// button is re-armed.
							if(isbxd)
							{
								explist.clear();
								explist=gson.fromJson(result.message,
										new TypeToken<List<ExpensesTravelInfo>>() {
								}.getType());
								if(currentPageNumber==1)
									ccrzadapter.resetData(explist);
								else
									ccrzadapter.addAllItem(explist);
								ccrz_list.setAdapter(ccrzadapter);
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							}
							else
							{
								explist2.clear();
								explist2=gson.fromJson(result.message,
										new TypeToken<List<ExpensesTravelInfo>>() {
								}.getType());
								if(ywcNumber==1)
									ccrzadapter.resetData(explist2);
								else
									ccrzadapter.addAllItem(explist2);
								ccrz_list_ybx.setAdapter(ccrzadapter);
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							}
							ccrzadapter.notifyDataSetChanged();
						}						
					} else {
						// The service reported failure, so the page step is undone and the
						// service's message is shown.
						restoreLoadMore();
						ShowDialog.showAlert(Fybx_ccrz.this, result.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPreExecute() {
				try {
					//进度提示框
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the loading dialog cancels this task, so onPostExecute is
							// not run; onCancelled steps the page counter back and re-enables the
							// load-more button.
							getListTask.cancel(true);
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
		 * 删除
		 *
		 */
		class DeleteDataTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
			@Override
			protected MessageResponse doInBackground(MessageRequest... arg0) {
				MessageResponse result = null;
				try {
					result = MyHttpReq.GetReturnMsg(arg0[0], Fybx_ccrz.this);
				} catch (Exception e) {
				}
				return result;
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			@Override
			protected void onPostExecute(MessageResponse result) {
				try {
					// 关闭进度提示框
					progressDialog.dismiss();
					if (result == null) 
						ShowDialog.showAlert(Fybx_ccrz.this, "访问超时！请重试！");
					else if (result.success.equals("true")) {
						// A successful delete returns to the unclaimed tab at page 1 and reloads
						// it. Only that tab's list has a long-press delete.
						ShowDialog.showToast(Fybx_ccrz.this, "删除成功");
						btn_wbx.setBackgroundResource(R.color.main_bgcolor);
						btn_ybx.setBackgroundResource(R.drawable.shape_bcclx_btn_sel);
						btn_wbx.setEnabled(false);
						btn_ybx.setEnabled(true);
						isbxd=true;
						ccrz_list_ybx.setVisibility(View.GONE);
						ccrz_list.setVisibility(View.VISIBLE);
						currentPageNumber=1;
						initData();
					} else {
						ShowDialog.showAlert(Fybx_ccrz.this, result.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPreExecute() {
				try {
					//进度提示框
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							deleteDataTask.cancel(true);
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
