/*
 * Shows a per-department ranking for one day. On start it queries the server for the current date,
 * and a title-bar button opens a date picker whose chosen day triggers a new query. searchData
 * builds a request from the stored login data, the user's role and the day, writes the day into
 * tv_date, and starts a fresh MTzccx task. The task fetches the response off the UI thread, then
 * either fills the summary text views and a new Dqph_Adapter from the parsed PlanSortInfo, or
 * shows an alert. The date dialog reads its starting day back from tv_date, so a query must have
 * set it first.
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

import com.ixvoro.lvyeyuan.adapter.Dqph_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PlanSortInfo;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Ksph extends ActivityBase implements View.OnClickListener
{
	// 定义按钮
	private Button   btn_date;
	
	// 定义数据适配器
	private Dqph_Adapter data_list;
	
	
	Gson               gson;
	private LoadingDialog  progressDialog;
	
	MTzccx			mTzccx;
	
	ListView					listView;
	TextView					tv_date;
	TextView					tv_info;
	TextView					tv_jtmb;
	TextView					tv_sjdc;
	
	DateFormat	fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar			dateAndTime = Calendar.getInstance(Locale.CHINA);
	// 防止日期回调重复触发查询
	boolean				hasexe = false;
	/**
	 * Copies the picked day into dateAndTime and queries for it. hasexe lets only the first
	 * callback after each button press run a query, so a repeated onDateSet from the same dialog
	 * is ignored until onClick clears the flag again.
	 */
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener()
	{
	   @Override
	   public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
	   {
	  	 dateAndTime.set(Calendar.YEAR, year);
	  	 dateAndTime.set(Calendar.MONTH, monthOfYear);
	  	 dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	  	 
	  	 // The yyyy-MM-dd pattern always gives ten characters, so the substring keeps the whole
	  	 // formatted day.
	  	 String dateStr = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
	  	 
	  	 if (!hasexe)
	  	 {
	  		 hasexe = true;
	  		 searchData(dateStr);
	  	 }
	   }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		setContentView(R.layout.ksph);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		TextView mainTitle = (TextView)findViewById(R.id.tv_title_show);
		mainTitle.setText("科室排行");
		
		btn_date = CommonMethod_1.initButtonTitle(this);
	    btn_date.setText("日期");
	    
		// Order matters: gson and the adapter must exist, and tv_date must be found, before
		// initData runs the first query.
		initVariable();
		initView();
		initListener();
		

		initData();
	}
	


	private void initVariable()
	{
		// 用于服务器回应的 Gson
	    gson = new Gson();
		// 进度条
	    progressDialog = new LoadingDialog(this);
	    
	    data_list = new Dqph_Adapter(this);
	}
	
	private void initView()
	{
		listView = (ListView)findViewById(R.id.main_list);
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_info = (TextView)findViewById(R.id.tv_info);
		tv_jtmb = (TextView)findViewById(R.id.tv_jtmb);
		tv_sjdc = (TextView)findViewById(R.id.tv_sjdc);
	}
	
	
	private void initListener()
	{
		btn_date.setOnClickListener(this);
	}	
	
	private void initData()
	{
		listView.setAdapter(data_list);		
		
		// The first query uses whatever string AAADateUtil.getDate returns, passed unchanged as
		// the day.
		searchData(AAADateUtil.getDate());
	}	

	@Override
	public void onClick(View v) 
	{
		if (v == btn_date)
		{
			// Re-arm the flag so the next date chosen in the dialog runs exactly one query.
			hasexe = false;
			showDateDialog();
		}
	}
	
	private void searchData(String dateStr)
	{
		// AccountID comes from the login response saved in shared storage under "Login_Resp",
		// parsed again on every query.
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Ksph.this, "Login_Resp"), UserInfo.class);
		MessageRequest 	searchRequest = new MessageRequest("Plan/PlanSort.asmx/PlanSortKS");
		searchRequest.add("userid",CommonMethod_Share.getUserId(Ksph.this));
		searchRequest.add("accountid",userInfo.AccountID);
		searchRequest.add("roleid",CommonMethod_Share.getUserRole(myActivity).RoleID);
		searchRequest.add("day",dateStr);
		// tv_date keeps the day of the latest query. showDateDialog parses it back as the picker's
		// starting day.
		tv_date.setText(dateStr);
		
		// An AsyncTask instance can run only once, so each query gets a new one. The field keeps
		// the latest instance so the loading dialog's cancel listener stops that one.
		mTzccx = new MTzccx();
		mTzccx.execute(searchRequest);
	}
	
private void showDateDialog()
{
	// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects for its month
	// argument.
	Date date = AAADateUtil.getShotDateFromStr(tv_date.getText().toString());
	dateAndTime.setTime(date);
	MyDataPickerDialog dialog = new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,gbdateLis,
										dateAndTime.get(Calendar.YEAR),dateAndTime.get(Calendar.MONTH),dateAndTime.get(Calendar.DAY_OF_MONTH));
	dialog.show();
}	

class MTzccx extends AsyncTask<MessageRequest, Integer, MessageResponse> 
{
	@Override
	protected MessageResponse doInBackground(MessageRequest... request) 
	{
		try
		{
			// Any exception becomes null, which onPostExecute reports as a timeout alert.
			return(MyHttpReq.GetReturnMsg(request[0],Ksph.this));
		}			
		catch(Exception e)
		{
			return(null);
		}		
	}

	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(MessageResponse result) 
	{
		// 关闭进度条
		try 
		{
			// The loading dialog is dismissed before any branch, so it closes on every outcome.
			progressDialog.dismiss();
			if (result == null )
			{
				ShowDialog.showAlert(Ksph.this,"访问超时！请重试！");
				return;
			}				
			// success is compared as a string. Any value other than "true" shows the server's
			// message as the alert text.
			if (result.success.equals("true") == false)
				ShowDialog.showAlert(Ksph.this,result.message);
			else
			{
				// On success, message holds the JSON of a PlanSortInfo: counts for the summary
				// line, two texts, and the ranking list.
				PlanSortInfo sortInfo = gson.fromJson(result.message, PlanSortInfo.class);
				tv_info.setText("上报计划"+sortInfo.AddTargetCount+"人 上报总结"+sortInfo.AddCompletionCount+"人");
				tv_jtmb.setText(sortInfo.Target);
				tv_sjdc.setText(sortInfo.Completion);
				// A new adapter is built for each result, so the one created in initVariable only
				// serves the empty list shown before the first reply.
				data_list = new Dqph_Adapter(Ksph.this);
				listView.setAdapter(data_list);
				data_list.resetData(sortInfo.SortList);
				
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
	@Override
	protected void onPreExecute() 
	{
		// 显示进度条
		try 
		{
			// Cancelling the loading dialog cancels the current task. AsyncTask then calls
			// onCancelled instead of onPostExecute, so no result is shown.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface arg0) 
				{
					mTzccx.cancel(true);
				}
			});
			progressDialog.setMsg("正在获取数据...");
			progressDialog.show();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
}
