/*
 * Shows a per-user list of plan and summary reports for one day, with a line counting how many
 * users reported each. On start it queries the server for the current date, and the title-bar date
 * button opens a picker whose chosen day triggers a new query. searchData sends the user, account,
 * role, day and device type to the server and writes the day into tv_date. The MTzccx task fetches
 * the reply in the background, then rebuilds the list adapter from the parsed PlanSearchInfo_KS,
 * or shows an alert. The picker starts from the day held in tv_date.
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

import com.ixvoro.lvyeyuan.adapter.Kssjcx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Kssjcx extends ActivityBase implements View.OnClickListener
{
	// 定义按钮
	private Button   btn_date;
	
	// 定义数据适配器
	private Kssjcx_Adapter data_list;
	
	
	Gson               gson;
	private LoadingDialog  progressDialog;
	
	MTzccx			mTzccx;
	
	ListView					listView;
	TextView					tv_date;
	TextView					tv_info;
	DateFormat	fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar			dateAndTime = Calendar.getInstance(Locale.CHINA);
	// 防止日期回调重复触发查询
	boolean				hasexe = false;
	/**
	 * Stores the picked day in dateAndTime. The hasexe guard lets one date choice run a single
	 * query; onClick clears it again before the next dialog.
	 */
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener()
	{
	   @Override
	   public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
	   {
	  	 dateAndTime.set(Calendar.YEAR, year);
	  	 dateAndTime.set(Calendar.MONTH, monthOfYear);
	  	 dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	  	 
	  	 // The pattern yields exactly ten characters, so the cut leaves the yyyy-MM-dd text
	  	 // unchanged.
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
		setContentView(R.layout.kssjcx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		TextView mainTitle = (TextView)findViewById(R.id.tv_title_show);
		mainTitle.setText("区日目标明细");
		
		btn_date = CommonMethod_1.initButtonTitle(this);
	    btn_date.setText("日期");
	    
		// gson, the adapter and the views must be ready before initData sends the first query and
		// writes tv_date.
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
	    
	    data_list = new Kssjcx_Adapter(this);
	}
	
	private void initView()
	{
		listView = (ListView)findViewById(R.id.main_list);
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_info = (TextView)findViewById(R.id.tv_info);
	}
	
	
	private void initListener()
	{
		btn_date.setOnClickListener(this);
	}	
	
	private void initData()
	{
		listView.setAdapter(data_list);		
		
		// The opening query uses the string from AAADateUtil.getDate as the day.
		searchData(AAADateUtil.getDate());
	}	

	@Override
	public void onClick(View v) 
	{
		if (v == btn_date)
		{
			// Clearing the flag here lets the coming date choice start a query.
			hasexe = false;
			showDateDialog();
		}
	}
	
	private void searchData(String dateStr)
	{
		// The saved "Login_Resp" JSON is parsed on each query to read AccountID.
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Kssjcx.this, "Login_Resp"), UserInfo.class);
		MessageRequest 	searchRequest = new MessageRequest("Plan/PlanSearch.asmx/PlanSearchKS");
		searchRequest.add("userid",CommonMethod_Share.getUserId(Kssjcx.this));
		searchRequest.add("accountid",userInfo.AccountID);
		searchRequest.add("roleid",CommonMethod_Share.getUserRole(myActivity).RoleID);
		searchRequest.add("day",dateStr);
		// Unlike the other fields, DeviceType is a fixed value sent with every query.
		searchRequest.add("DeviceType","Android");
		// The shown day doubles as the picker's starting day in showDateDialog.
		tv_date.setText(dateStr);
		
		// Each query needs its own task, because an AsyncTask can execute only once. mTzccx always
		// refers to the newest task for the cancel listener.
		mTzccx = new MTzccx();
		mTzccx.execute(searchRequest);
	}
	
private void showDateDialog()
{
	// The day is parsed back from tv_date. Calendar months are zero-based, as DatePickerDialog
	// expects.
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
			// Failures inside the request are swallowed into a null result, shown later as a
			// timeout.
			return(MyHttpReq.GetReturnMsg(request[0],Kssjcx.this));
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
			// Dismissing first ensures the loading dialog closes whether the reply fails or
			// succeeds.
			progressDialog.dismiss();
			if (result == null )
			{
				ShowDialog.showAlert(Kssjcx.this,"访问超时！请重试！");
				return;
			}				
			// Only the exact string "true" counts as success. Otherwise the server's message is
			// shown as the alert text.
			if (result.success.equals("true") == false)
				ShowDialog.showAlert(Kssjcx.this,result.message);
			else
			{
				// The reply's message is JSON for the report counts and the user list shown in the
				// adapter.
				PlanSearchInfo_KS unsorted = gson.fromJson(result.message, PlanSearchInfo_KS.class);
				tv_info.setText("上报计划"+unsorted.AddTargetCount+"人 上报总结"+unsorted.AddCompletionCount+"人");
				// The adapter is recreated and reattached for each reply rather than reusing the
				// one from initVariable.
				data_list = new Kssjcx_Adapter(Kssjcx.this);
				listView.setAdapter(data_list);
				data_list.resetData(unsorted.UserList);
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
			// Backing out of the loading dialog cancels the running task, so onCancelled runs in
			// place of onPostExecute and the old list stays on screen.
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
