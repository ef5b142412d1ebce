/*
 * Provides a form for recording a new visit with a visit date, a next-visit date, a visit type and
 * free-text content, then uploads it. On start, MTallcycp loads the server's configuration list,
 * keeps only the "BFType" entries and fills the type spinner with them. Both date fields share one
 * Calendar and one picker listener; the isKs flag tells the listener which field to write. Saving
 * reads the selected type by spinner position from liststrdatype and takes the archive ID from the
 * "qybf_info" intent extra. It then sends everything through MTskdcx. When that upload succeeds
 * and the user confirms, a screen registered as "Qybf" is removed and this screen closes.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QYBFInfo;
import com.ixvoro.lvyeyuan.message.QybfEntity;
import com.ixvoro.lvyeyuan.message.TjcykhInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.XjdaDocEntity;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.util.ScreenManager;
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

public class Xjbf extends ActivityBase implements View.OnClickListener{
	private EditText et_bfsj,et_xcbfsj,et_bfnr;
	private LoadingDialog progressDialog;
	private Spinner sp_bfxs;
	/**
	 * The pattern always yields 10 characters for a four-digit year (4+1+2+1+2), so the
	 * substring(0, 10) calls below keep the whole string.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * True while the visit-date field is being edited and false for the next-visit field; it is
	 * set before every showDateDialog call.
	 */
	private boolean isKs;
	/**
	 * One Calendar serves both fields; showDateDialog reloads it from the active field's text each
	 * time.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	private Gson gson;
	List<XjdaDocEntity> listdoc=new ArrayList<XjdaDocEntity>();
	List<XjdaDocEntity> listdatype=new ArrayList<XjdaDocEntity>();//根据类型存放的listdoc
	/**
	 * Spinner labels in spinner order, so a selected position indexes straight into this list.
	 */
	List<String> liststrdatype=new ArrayList<String>();
	/**
	 * Filled by MTcykh with the parsed list whose FName values become spinner labels.
	 */
	List<TjcykhInfo> listCykh=new ArrayList<TjcykhInfo>();
	Button btn_submmit;
	SpinnerAdapter spinnerAdapter;
	MTallcycp mTallcycp;
	MTcykh mTcykh;
	// 日期监听事件
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
			// unchanged.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// isKs decides which of the two fields receives the chosen date.
			if(isKs)
			{
				String strTimestr = null;
				strTimestr = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_bfsj.setText(strTimestr);
				String xcbfsj=et_xcbfsj.getText().toString();
				
			}else
			{
				String strTimestr = null;
				strTimestr = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_xcbfsj.setText(strTimestr);
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xjbf);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView)findViewById(R.id.tv_title_show)).setText("新建拜访");
		// The button returned by initButtonTitle is in the custom title bar and acts as the save
		// button.
		btn_submmit = CommonMethod_1.initButtonTitle(this);
		btn_submmit.setText("保存");
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson=new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	private void initView() {
		et_bfsj = (EditText)findViewById(R.id.et_bfsj);
		// TYPE_NULL keeps the soft keyboard from appearing, so the date changes only through the
		// picker.
		et_bfsj.setInputType(InputType.TYPE_NULL);
		et_xcbfsj=(EditText)findViewById(R.id.et_xcbfsj);
		et_xcbfsj.setInputType(InputType.TYPE_NULL);
		et_bfnr=(EditText)findViewById(R.id.et_bfnr);
		sp_bfxs=(Spinner)findViewById(R.id.sp_bfxs);
	}
	
	private void initListener() {
		btn_submmit.setOnClickListener(this);
		et_bfsj.setOnClickListener(this);
		// The first tap on an unfocused EditText only moves focus and does not fire onClick, so
		// the focus listener covers that tap. The click listener covers taps while the field is
		// already focused.
		et_bfsj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs=true;
					showDateDialog();
				}
			}
		});
		et_xcbfsj.setOnClickListener(this);
		et_xcbfsj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isKs=false;
					showDateDialog();
				}
			}
		});
	}

	private void initData()
	{
		// Both fields start with text, because showDateDialog parses the current text to seed the
		// picker.
		et_bfsj.setText(AAADateUtil.getDate());
		et_xcbfsj.setText(AAADateUtil.getDateForward(0));
		spinnerAdapter=new SpinnerAdapter(this);
		sp_bfxs.setAdapter(spinnerAdapter);
		// Starts loading the visit types; until the load succeeds, the spinner is empty and saving
		// is refused.
		getCykh();
	}
	
	private void getCykh()
	{
		mTallcycp=new MTallcycp();
		// The saved login response is JSON parsed into UserInfo only to get AccountID.
		UserInfo info=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest req=new MessageRequest("QYDA/QYDA.asmx/GetDocList");
		req.add("userid", CommonMethod_Share.getUserId(this));
		req.add("accountid", info.AccountID);
		mTallcycp.execute(req);
	}
	
	@Override
	public void onClick(View v) {
		// These are independent ifs, but a view matches at most one of them.
		if(v==btn_submmit)
		{
			uploadData();
		}
		if(v==et_bfsj)
		{
			isKs=true;
			showDateDialog();
		}
		if(v==et_xcbfsj)
		{
			isKs=false;
			showDateDialog();
		}
	}

	//上传数据
	private void uploadData() {
		UserInfo info=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest req=new MessageRequest("QYDA/QYDA.asmx/SaveQYBF");
		req.add("userid", CommonMethod_Share.getUserId(this));
		req.add("accountid", info.AccountID);
		QYBFInfo bfInfo=new QYBFInfo();
		// If the type list has not loaded or is empty, the selected position is invalid and the
		// save stops with a message.
		int pos=sp_bfxs.getSelectedItemPosition();
		if(pos<0||pos>=liststrdatype.size())
		{
			ShowDialog.showAlert(Xjbf.this, "拜访方式未加载，请稍后重试！");
			return;
		}
		// This works because MTallcycp gave the spinner liststrdatype itself, so positions and
		// list indexes line up.
		bfInfo.VisitType=liststrdatype.get(pos);//拜访方式
		bfInfo.VisitTime=CommonMethod_1.getStrFrEdit(et_bfsj);
		bfInfo.VisitContent=CommonMethod_1.getStrFrEdit(et_bfnr);//拜访内容
		bfInfo.NextVisitTime=CommonMethod_1.getStrFrEdit(et_xcbfsj);
		// The caller must pass a "qybf_info" extra holding QybfEntity JSON; its ID links this
		// visit to an archive record.
		bfInfo.ArchivesID=gson.fromJson(getIntent().getStringExtra("qybf_info"),QybfEntity.class).ID;
		req.add("jsoninfo", gson.toJson(bfInfo));
		mTskdcx=new MTskdcx();
		mTskdcx.execute(req);
	}

	private void showDateDialog() {
		if(isKs)
		{
			// The field text is parsed back into a Date, so the picker opens on the date already
			// shown.
			Date date=AAADateUtil.getShotDateFromStr(et_bfsj.getText().toString());
			dateAndTime.setTime(date);
		}else
		{
			Date date=AAADateUtil.getShotDateFromStr(et_xcbfsj.getText().toString());
			dateAndTime.setTime(date);
		}
		// The chosen date comes back through gbdateLis, which writes it into the field picked by
		// isKs.
		MyDataPickerDialog mdpdl = new MyDataPickerDialog(this, 
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis,
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH));
		mdpdl.show();
	}

	class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Xjbf.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse resp) {
			try {
				progressDialog.dismiss();
				if(resp==null){
					ShowDialog.showAlert(Xjbf.this, "访问超时！请重试！");
					return;
				}
				if (resp.success.equals("true")) {
					// A message of exactly two characters leaves the spinner unchanged; any other
					// length is parsed as a JSON list of TjcykhInfo.
					if(resp.message.length()!=2)
					{
						Type type=new TypeToken<List<TjcykhInfo>>(){}.getType();
						listCykh=gson.fromJson(resp.message, type);
						List<String> listlx = new ArrayList<String>();
						for(TjcykhInfo info:listCykh)
						{
							listlx.add(info.FName);
						}
						spinnerAdapter.resetData(listlx);
					}
				} else {
					ShowDialog.showAlert(Xjbf.this, resp.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				//在执行后台任务之前，取消任务时做的处理
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the loading dialog cancels this task, so its
						// onPostExecute does not run.
						mTcykh.cancel(true);
					}
				});
				progressDialog.setMsg("正在初始化数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	MTskdcx mTskdcx;
	class MTskdcx extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			try
			{
				return MyHttpReq.GetReturnMsg(params[0], Xjbf.this);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse resp)
		{
			try
			{
				// The loading dialog closes first, whatever the outcome.
				progressDialog.dismiss();
				if (resp == null)
				{
					ShowDialog.showAlert(Xjbf.this, "访问超时！请重试！");
					return;
				}
				if (resp.success.equals("true"))
				{
					final MyAlertDialog md = new MyAlertDialog(Xjbf.this);
					md.setMessage("上传成功");
					md.setPositiveButton("确 定", new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							md.dismiss();
							// Removes the "Qybf" screen before finishing this one.
							ScreenManager.getScreenManager().deleteUpActivity("Qybf");
							// finish runs only after the user confirms the success dialog, so the
							// message stays visible until then.
							finish();
						}
					});
					md.show();
				} else
				{
					ShowDialog.showAlert(Xjbf.this, resp.message);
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
			try
			{
				//在执行后台任务之前，取消任务时做的处理
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the dialog during an upload cancels the request task, and no
						// success or error dialog follows.
						mTskdcx.cancel(true);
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
	
	
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			try
			{
				return MyHttpReq.GetReturnMsg(params[0], Xjbf.this);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse resp)
		{
			try
			{
				progressDialog.dismiss();
				if (resp == null)
				{
					ShowDialog.showAlert(Xjbf.this, "访问超时！请重试！");
					return;
				}
				if (resp.success.equals("true"))
				{
					Type type = new TypeToken<List<XjdaDocEntity>>(){}.getType();
					// message holds a JSON array of configuration entries, which is deserialised
					// through a TypeToken for the generic List type.
					listdoc = gson.fromJson(resp.message, type);
					for(XjdaDocEntity info:listdoc)
					{
						// Only entries of type "BFType" become visit types; every other ConfigType
						// is skipped.
						if(info.ConfigType.equals("BFType"))
						{
							// Labels and entries are appended in step, so listdatype and
							// liststrdatype share indexes.
							liststrdatype.add(info.ConfigValue);
							listdatype.add(info);
						}
					}
					// The spinner is fed liststrdatype itself, which keeps spinner positions equal
					// to the list indexes that uploadData uses.
					spinnerAdapter.resetData(liststrdatype);
				} else
				{
					ShowDialog.showAlert(Xjbf.this, resp.message);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}


	}
	
}
