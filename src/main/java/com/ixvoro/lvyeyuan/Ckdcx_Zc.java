/*
 * Query form for warehouse-issue statistics: the user picks a start and an end date and a branch,
 * then sends the query. On start, MTcykh loads the branch list into listCykh and the spinner.
 * Tapping or focusing either date field opens a picker, and the shared isKs flag tells the date
 * listener which field to fill. On submit, uploadData checks the date range and the branch list,
 * then MTskdcx sends the query. A non-empty ProductList opens Ckdcx_List_Zc with the raw JSON.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.BranchCompanyInfo;
import com.ixvoro.lvyeyuan.message.CkList_Stat;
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

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ckdcx_Zc extends ActivityBase implements OnClickListener{
	
	
	private Button btn_commit;
	/**
	 * Both fields are set to TYPE_NULL in initView, so no keyboard appears and dates come only
	 * from the picker.
	 */
	private EditText et_ks,et_js;
	private Spinner sp_ghdw;
	
	private LoadingDialog progressDialog;
	private Gson gson;
	
	
	
	/**
	 * The spinner shows listCykh names in the same order, so its selected position is also an
	 * index into listCykh.
	 */
	SpinnerAdapter spinnerAdapter;
	
	
    private LinearLayout line_cykh;
	
			        
	         
	protected void onCreate(Bundle savedInstanceState) {
	  		
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 	
		//加载自定义布局	
	    setContentView(R.layout.ckdcx_zc);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title); 
	    ((TextView) findViewById(R.id.tv_title_show)).setText("出库单查询");
	    CommonMethod_1.initTitle(this);
	 		
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	
	private void initVariable(){		
		gson=new Gson();
		progressDialog=new LoadingDialog(this);
	}
	
	private void initView(){
		et_ks=(EditText) findViewById(R.id.et_ks);
		et_ks.setInputType(InputType.TYPE_NULL);
		et_js=(EditText) findViewById(R.id.et_js);
		et_js.setInputType(InputType.TYPE_NULL);
		
		btn_commit=(Button) findViewById(R.id.btn_commit);	
		sp_ghdw=(Spinner) findViewById(R.id.sp_ghdw);	
		line_cykh=(LinearLayout) findViewById(R.id.line_cykh);	
		
	}
	
	
	
	private void initListener(){
            // Each date field opens the picker both on click and on gaining focus, because the
            // first tap may only move focus; both paths set isKs before showDateDialog reads it.
            btn_commit.setOnClickListener(this);
            et_ks.setOnClickListener(this);
            et_ks.setOnFocusChangeListener(new OnFocusChangeListener() {
		 @Override
				 	public void onFocusChange(View v, boolean hasFocus) {	
				 		
				 		if(hasFocus==true)
				 		{
				 			isKs=true;	
				 			showDateDialog();	
				 		}
				 	}});	 
            
            et_js.setOnClickListener(this); 
            et_js.setOnFocusChangeListener(new OnFocusChangeListener() {
       		 @Override
       				 	public void onFocusChange(View v, boolean hasFocus) {
       				 		
       				 		if(hasFocus==true)
       				 		{
       				 			isKs=false;		 			
       				 			showDateDialog();	
       				 		}
       				 	}});		 	   	 
    }
	
	
	private void initData(){
		
		et_ks.setText(AAADateUtil.getDate()); 	
		et_js.setText(AAADateUtil.getDateForward(0)); 
		
		
		spinnerAdapter=new SpinnerAdapter(this);		
		sp_ghdw.setAdapter(spinnerAdapter);	 
		 
		 
		// The branch list is fetched once here, and submitting is blocked until it is non-empty.
		getCykh();
	}
	
	
	
	private void getCykh(){
		// The account ID comes from the saved login response parsed as UserInfo; user ID and role
		// come from shared storage.
		UserInfo uinfo=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);	
		MessageRequest para=new MessageRequest("K3/CkSk.asmx/CkAccountList");		
		para.add("userid", CommonMethod_Share.getUserId(this));	
		para.add("accountid",uinfo.AccountID);
		para.add("roleid",CommonMethod_Share.getUserRole(myActivity).RoleID);		
		mTcykh=new MTcykh();
		mTcykh.execute(new MessageRequest[] {para});	
	}
	

	
	
	MTcykh mTcykh; 
	/**
	 * Runs the branch-list request off the UI thread; progressDialog is shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
	@Override
	protected MessageResponse doInBackground(MessageRequest... params)
	{

		try {
			// Any exception becomes null, which onPostExecute reports as a timeout alert.
			return MyHttpReq.GetReturnMsg(params[0], Ckdcx_Zc.this);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(MessageResponse result) {

		try {
			progressDialog.dismiss();
			if (result == null) {
				ShowDialog.showAlert(Ckdcx_Zc.this, "访问超时！请重试！");
				return;
			}

			if (result.success.equals("true")) {
				
				// Only a message whose length is not 2 shows line_cykh and fills the spinner; a
				// two-character reply, which is the length of an empty JSON array, leaves listCykh
				// empty.
				if(result.message.length()!=2)
				{
					//show the select UI
					
					line_cykh.setVisibility(View.VISIBLE);
					Type type=new TypeToken<List<BranchCompanyInfo>>() {}.getType(); 	
					listCykh=gson.fromJson(result.message,type);
					
					List<String > listDtname=new ArrayList<String>();		
					// The names are copied in list order, which keeps spinner positions aligned
					// with listCykh.
					for(BranchCompanyInfo one:listCykh)
					{
						listDtname.add(one.Name);
					}
					spinnerAdapter.resetData(listDtname);
					
				}
			}
			else {
				ShowDialog.showAlert(Ckdcx_Zc.this, result.message);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			// Cancelling the dialog cancels the task, and a cancelled AsyncTask calls onCancelled
			// instead of onPostExecute, so no result is shown.
			progressDialog.setOnCancelListener(new OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface arg0) {
					mTcykh.cancel(true);
				}

			});
			progressDialog.setMsg("正在初始化数据...");
			progressDialog.show();
		} 
		catch (Exception ex) {
				ex.printStackTrace();
		}

	}

}
	
	
	
	
	//日期选择
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * dateAndTime is shared by showDateDialog and gbdateLis; it is first loaded from the field
	 * being edited and then overwritten with the picked date.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * True means the start field et_ks is being edited, false the end field et_js.
	 */
	private boolean isKs;
			
	/**
	 * The picker opens on the date already in the chosen field, parsed by
	 * AAADateUtil.getShotDateFromStr.
	 */
	private void showDateDialog() {
		if (isKs) {
			String dateAsString = et_ks.getText().toString();
			Date dFromStr = AAADateUtil.getShotDateFromStr(dateAsString);
			dateAndTime.setTime(dFromStr);
		}
		else{
			String dateAsString = et_js.getText().toString();
			Date dFromStr = AAADateUtil.getShotDateFromStr(dateAsString);
			dateAndTime.setTime(dFromStr);
		}
		
		DatePickerDialog dd = new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis, dateAndTime.get(Calendar.YEAR), dateAndTime
						.get(Calendar.MONTH), dateAndTime.get(Calendar.DATE));
		dd.show();
	}
	OnDateSetListener gbdateLis = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear is stored
			// without adjustment.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DATE, dayOfMonth);

			if (isKs) {
				// The "yyyy-MM-dd" pattern gives exactly ten characters, so substring(0, 10) keeps
				// the whole string.
				String dateAsString = fmtDateAndTime.format(dateAndTime
						.getTime()).substring(0, 10);
				et_ks.setText(dateAsString);				
				String js_date=et_js.getText().toString();
			}
			else{
				String dateAsString = fmtDateAndTime.format(dateAndTime
						.getTime()).substring(0, 10);
				et_js.setText(dateAsString);
			}
		}
	};

	
	@Override
	public void onClick(View v) {
		if(v==btn_commit){
			uploadData();
		}
		if(v==et_ks){
			isKs=true;	
			showDateDialog();	
		}	
		if(v==et_js){
			isKs=false;		 			
			showDateDialog();	
		}
		
			
	}
	
	/**
	 * Starts empty and stays empty unless MTcykh parses a branch list; uploadData refuses to send
	 * while it is empty.
	 */
	List<BranchCompanyInfo> listCykh=new ArrayList<BranchCompanyInfo>();
	
	private void uploadData() {
		
		//判断间隔
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))>365)
		{
			ShowDialog.showToast(this,"日期间隔不能超过365天");
			return;
		}
		
		if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))<0)
		{
			ShowDialog.showToast(this,"日期间隔不能小于0");
			return;
		}
		
		
		
		UserInfo uinfo=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);	
		MessageRequest para=new MessageRequest("K3/CkSk.asmx/CkList_Stat");		
		para.add("userid", CommonMethod_Share.getUserId(this));	
		para.add("accountid",uinfo.AccountID);
		para.add("roleid",CommonMethod_Share.getUserRole(myActivity).RoleID);		
		
	    
		para.add("starttime", CommonMethod_1.getStrFrEdit(et_ks));	
	    para.add("endtime", CommonMethod_1.getStrFrEdit(et_js));		  		    
	    // This check sits after the request is built but before anything is sent; it also keeps
	    // the get below from indexing an empty list.
	    if(listCykh.size()==0)
	    {
	    	ShowDialog.showToast(this,"无部门信息 ");
	    	return;
	    }
	    // The selected spinner position picks the matching branch, and that branch's ID is sent as
	    // the search account.
	    para.add("searchaccountid", listCykh.get(sp_ghdw.getSelectedItemPosition()).ID);
				
	    
	    mTskdcx=new MTskdcx();
		mTskdcx.execute(new MessageRequest[] {para});		
	}
	
		
	
	MTskdcx mTskdcx; 
	/**
	 * Sends the statistics query with the same dialog, cancel and null-as-timeout handling as
	 * MTcykh.
	 */
	class MTskdcx extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{

			try {
				return MyHttpReq.GetReturnMsg(params[0], Ckdcx_Zc.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(MessageResponse result) {

			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Ckdcx_Zc.this, "访问超时！请重试！");
					return;
				}

				if (result.success.equals("true")) {
					
					
					// The reply is parsed only to test ProductList; the next screen gets the raw
					// message text, not this object.
					CkList_Stat bean=gson.fromJson(result.message, CkList_Stat.class);		
					if(bean.ProductList.size()>0)
					{
						//show the next UI
						Intent intent=new Intent(Ckdcx_Zc.this,Ckdcx_List_Zc.class);		
						// The full JSON goes under the "ckinfo" key, which the result screen reads
						// back.
						intent.putExtra("ckinfo", result.message);		
			            startActivity(intent); 
					}
					else
					{
						ShowDialog.showAlert(Ckdcx_Zc.this, "查询无结果");			
					}
				
				}
				else {
					ShowDialog.showAlert(Ckdcx_Zc.this, result.message);
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface arg0) {
						mTskdcx.cancel(true);
					}

				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} 
			catch (Exception ex) {
					ex.printStackTrace();
			}

		}

	}
		
				
	
	
}
