/*
 * An Android screen for creating or editing one QYDAInfo record. Lists of cities and counties come
 * from shared preferences. The other choice lists arrive from one GetDocList request run by
 * MTallcycp, and when editing, initChange then copies the record into the form. Saving checks four
 * text fields, builds a new QYDAInfo from spinner positions and text, and posts it as JSON through
 * MTcommit. Both tasks share one progressDialog, and each re-registers its cancel listener before
 * showing it.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CityEntity;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QYDAInfo;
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

/**
 * The activity is its own click listener for the Save button and the birth date field, but onClick
 * acts only on btn_add.
 */
public class Xjda extends ActivityBase implements OnClickListener
{
	Button btn_add;
	private Spinner sp_shq, sp_cs, sp_xq, sp_lx, sp_znsj, sp_xb;
	private EditText et_ywy, et_name, et_csrq, et_ah, et_phone, et_fgmj, et_zyzw, et_mobile, et_xxdhs, et_xc;
	SpinnerAdapter spinnerAdapterCs;
	SpinnerAdapter spinnerAdapterXq;
	SpinnerAdapter spinnerAdapterLx;
	SpinnerAdapter spinnerAdapterShq;
	SpinnerAdapter spinnerAdapterXb;
	SpinnerAdapter spinnerAdapterznsj;
	MTallcycp mTallcycp;
	LoadingDialog progressDialog;
	QYDAInfo qydaInfo;
	private Gson gson;
	MTcommit mTcommit;
	/**
	 * This row is hidden whenever the selected type is "大农户", and its value is then not copied
	 * into DHS on save.
	 */
	private LinearLayout line_xxdhs;
	/** 档案主键ID */
	private String updateId = "";

	/**
	 * Android requires requestWindowFeature before setContentView. The later calls depend on this
	 * order: gson before parsing the extra, btn_add before initListener, and the views before
	 * initData fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 使用自定义标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xjda);
		// 自定义标题加入到标题栏
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initVariable();
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_show);
		String qydaInfoStr = this.getIntent().getStringExtra("qyda");
		// A missing "qyda" extra means a new record. Otherwise the parsed record is kept and
		// applied only once the choice lists have arrived.
		if (qydaInfoStr == null)
			tvTitle.setText("新建档案");
		else
		{
			tvTitle.setText("档案查看与修改");
			qydaInfo = gson.fromJson(qydaInfoStr, QYDAInfo.class);
		}
		// The Save button lives in the custom title bar, so it must exist before initListener
		// attaches this activity to it.
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("保存");
		initView();
		initListener();
		initData();
	}

	private void initVariable()
	{
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView()
	{
		sp_cs = (Spinner) findViewById(R.id.sp_cs);
		sp_xq = (Spinner) findViewById(R.id.sp_xq);
		sp_lx = (Spinner) findViewById(R.id.sp_lx);
		sp_shq = (Spinner) findViewById(R.id.sp_shq);
		sp_znsj = (Spinner) findViewById(R.id.sp_znsj);
		sp_xb = (Spinner) findViewById(R.id.sp_xb);
		et_xc = (EditText) findViewById(R.id.et_xc);
		et_ywy = (EditText) findViewById(R.id.et_ywy);
		et_name = (EditText) findViewById(R.id.et_name);
		et_csrq = (EditText) findViewById(R.id.et_csrq);
		// With TYPE_NULL, no soft keyboard opens, so the date can only be changed through the
		// picker.
		et_csrq.setInputType(InputType.TYPE_NULL);
		et_ah = (EditText) findViewById(R.id.et_ah);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_fgmj = (EditText) findViewById(R.id.et_fgmj);
		et_zyzw = (EditText) findViewById(R.id.et_zyzw);
		et_xxdhs = (EditText) findViewById(R.id.et_xxdhs);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		line_xxdhs = (LinearLayout) findViewById(R.id.line_xxdhs);
	}

	private void initListener()
	{
		btn_add.setOnClickListener(this);
		sp_lx.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// listlx2 holds the same strings in the same order as the type spinner's data, so
				// position indexes both.
				String name = listlx2.get(position);
				if (name.equals("大农户"))
					line_xxdhs.setVisibility(View.GONE);
				else
					line_xxdhs.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		sp_cs.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The city entry's ParentID is the key for filtering counties out of cityList.
				String parentId = cityList2City.get(position).ParentID;
				setToCounty(parentId);
				List<String> list = new ArrayList<String>();
				for (CityEntity cityEntity : cityList2County)
				{
					list.add(cityEntity.Name);
				}
				// The saved county index is restored only for the city found by initChange. For
				// example, with cityLoc 2 and xsLoc 3, choosing city 2 selects county 3, while
				// choosing city 1 selects county 0.
				if (cityLoc == position)
					sp_xq.setSelection(xsLoc);
				else
					sp_xq.setSelection(0);
				spinnerAdapterXq.resetData(list);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		et_csrq.setOnClickListener(this);
		// Gaining focus also opens the picker, because a tap that only moves focus into the field
		// never reaches onClick.
		et_csrq.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					showDateDialog();
			}
		});
	}

	/**
	 * The picker opens on the day parsed from the field's current text. It works through the
	 * shared dateAndTime calendar, and gbdateLis writes the chosen day back.
	 */
	private void showDateDialog()
	{
		String value = et_csrq.getText().toString();
		Date date = AAADateUtil.getShotDateFromStr(value);
		dateAndTime.setTime(date);
		MyDataPickerDialog dialog = new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Each spinner gets its adapter before any data is loaded. Only the city spinner is filled
	 * here, labelled by ParentName. The county list stays empty until the city selection listener
	 * runs setToCounty.
	 */
	private void initData()
	{
		spinnerAdapterXq = new SpinnerAdapter(this);
		sp_xq.setAdapter(spinnerAdapterXq);
		spinnerAdapterCs = new SpinnerAdapter(this);
		sp_cs.setAdapter(spinnerAdapterCs);

		spinnerAdapterLx = new SpinnerAdapter(this);
		sp_lx.setAdapter(spinnerAdapterLx);
		spinnerAdapterShq = new SpinnerAdapter(this);
		sp_shq.setAdapter(spinnerAdapterShq);
		spinnerAdapterznsj = new SpinnerAdapter(this);
		sp_znsj.setAdapter(spinnerAdapterznsj);
		spinnerAdapterXb = new SpinnerAdapter(this);
		sp_xb.setAdapter(spinnerAdapterXb);
		Type lstType = new TypeToken<List<CityEntity>>()
		{
		}.getType();
		cityList = gson.fromJson(CommonMethod_Share.getFrShare(this, "CityEntity_List"), lstType);
		cityList2City = gson.fromJson(CommonMethod_Share.getFrShare(this, "City_List"), lstType);
		// A new record defaults to AAADateUtil.getDate(). When editing, initChange overwrites this
		// with the stored BirthDay.
		et_csrq.setText(AAADateUtil.getDate());
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Xjda.this, "Login_Resp"), UserInfo.class);
		et_ywy.setText(userInfo.FName);
		resetAdapter();
		getData();
	}

	/**
	 * The list is cleared first, so repeated calls never accumulate entries. An empty parentId
	 * leaves the county list empty.
	 */
	private void setToCounty(String parentId)
	{
		cityList2County.clear();
		if (parentId.equals(""))
			return;
		for (CityEntity cityEntity : cityList)
		{
			if (cityEntity.ParentID.equals(parentId))
			{
				cityList2County.add(cityEntity);
			}
		}
	}

	/**
	 * Spinner labels are built from the current city and county lists. Because this runs before
	 * any city is selected, the county spinner starts empty.
	 */
	private void resetAdapter()
	{
		List<String> list = new ArrayList<String>();
		for (CityEntity cityEntity : cityList2City)
		{
			list.add(cityEntity.ParentName);
		}
		List<String> list2 = new ArrayList<String>();
		for (CityEntity cityEntity : cityList2County)
		{
			list2.add(cityEntity.Name);
		}
		spinnerAdapterCs.resetData(list);
		spinnerAdapterXq.resetData(list2);
	}

	private List<CityEntity> cityList = new ArrayList<CityEntity>();
	private List<CityEntity> cityList2City = new ArrayList<CityEntity>();
	private List<CityEntity> cityList2County = new ArrayList<CityEntity>();
	/**
	 * listdoc is the whole GetDocList reply. Each listX keeps the entries of one ConfigType, and
	 * the matching listX2 keeps their ConfigValue strings in the same order as spinner data. These
	 * lists are only appended to.
	 */
	List<XjdaDocEntity> listdoc = new ArrayList<XjdaDocEntity>();
	List<XjdaDocEntity> listlx = new ArrayList<XjdaDocEntity>();
	List<XjdaDocEntity> listshq = new ArrayList<XjdaDocEntity>();
	List<XjdaDocEntity> listmobile = new ArrayList<XjdaDocEntity>();
	List<XjdaDocEntity> listsex = new ArrayList<XjdaDocEntity>();
	List<String> listlx2 = new ArrayList<String>();
	List<String> listshq2 = new ArrayList<String>();
	List<String> listmobile2 = new ArrayList<String>();
	List<String> listsex2 = new ArrayList<String>();

	/**
	 * The request carries the user id and the account id from the stored login reply. MTallcycp
	 * sends it off the UI thread.
	 */
	private void getData()
	{
		mTallcycp = new MTallcycp();
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Xjda.this, "Login_Resp"), UserInfo.class);
		MessageRequest mr = new MessageRequest("QYDA/QYDA.asmx/GetDocList");
		mr.add("userid", CommonMethod_Share.getUserId(this));
		mr.add("accountid", userInfo.AccountID);
		mTallcycp.execute(mr);
	}

	/**
	 * Both stay at -1 until initChange finds the record's city and county. The city listener reads
	 * them to restore the county selection.
	 */
	private int xsLoc = -1;
	private int cityLoc = -1;

	/**
	 * Each stored value is matched against the spinner strings. If nothing matches, that spinner
	 * keeps its current selection, and if values repeat, the last match wins. The city is matched
	 * by ParentID and the county by ID, with setToCounty run directly so the county index is known
	 * before the city listener rebuilds the list.
	 */
	private void initChange()
	{
		for (int i = 0; i < listlx2.size(); i++)
		{
			if (listlx2.get(i).equals(qydaInfo.Type))
				sp_lx.setSelection(i);
		}
		for (int i = 0; i < listshq2.size(); i++)
		{
			if (listshq2.get(i).equals(qydaInfo.SHQ))
				sp_shq.setSelection(i);
		}
		for (int i = 0; i < listsex2.size(); i++)
		{
			if (listsex2.get(i).equals(qydaInfo.Sex))
				sp_xb.setSelection(i);
		}
		for (int i = 0; i < listmobile2.size(); i++)
		{
			if (listmobile2.get(i).equals(qydaInfo.IsUseSmartPhone))
				sp_znsj.setSelection(i);
		}
		for (int i = 0; i < cityList2City.size(); i++)
		{
			if (cityList2City.get(i).ParentID.equals(qydaInfo.City))
			{
				sp_cs.setSelection(i);
				cityLoc = i;
			}
		}
		setToCounty(qydaInfo.City);
		for (int i = 0; i < cityList2County.size(); i++)
		{
			if (cityList2County.get(i).ID.equals(qydaInfo.County))
			{
				sp_xq.setSelection(i);
				xsLoc = i;
			}
		}
		// With the loaded ID, the save request carries the existing record's ID instead of the
		// empty default.
		updateId = qydaInfo.ID;
		et_xc.setText(qydaInfo.Village);
		et_ywy.setText(qydaInfo.ManagerUser);
		et_name.setText(qydaInfo.Name);
		et_csrq.setText(qydaInfo.BirthDay);
		et_ah.setText(qydaInfo.Hobby);
		et_phone.setText(qydaInfo.Tel);
		et_mobile.setText(qydaInfo.Mobile);
		et_fgmj.setText(qydaInfo.FGMJ);
		et_zyzw.setText(qydaInfo.ZYZW);
		et_xxdhs.setText(qydaInfo.DHS);
	}

	@Override
	public void onClick(View v)
	{
		// The required text fields are checked in this order, and the first empty one shows a
		// toast and stops the save.
		if (v == btn_add)
		{
			String xc = CommonMethod_1.getStrFrEdit(et_xc);
			if (xc.equals(""))
			{
				ShowDialog.showToast(this, "乡村不能为空");
				return;
			}
			String name = CommonMethod_1.getStrFrEdit(et_name);
			if (name.equals(""))
			{
				ShowDialog.showToast(this, "姓名不能为空");
				return;
			}

			String phone = CommonMethod_1.getStrFrEdit(et_mobile);
			if (phone.equals(""))
			{
				ShowDialog.showToast(this, "手机号码不能为空");
				return;
			}
			String zyzw = CommonMethod_1.getStrFrEdit(et_zyzw);
			if (zyzw.equals(""))
			{
				ShowDialog.showToast(this, "主要作物不能为空");
				return;
			}

			UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Xjda.this, "Login_Resp"),
					UserInfo.class);
			MessageRequest mr = new MessageRequest("QYDA/QYDA.asmx/SaveQYDA");
			mr.add("userid", CommonMethod_Share.getUserId(this));
			mr.add("accountid", userInfo.AccountID);
			// The type and the other choices come in one reply; before it, nothing is selected.
			if (sp_lx.getSelectedItemPosition() < 0)
			{
				ShowDialog.showAlert(Xjda.this, "档案类型未加载，请稍后重试！");
				return;
			}
			// This local instance shadows the loaded qydaInfo field. Each choice is read by its
			// spinner position from the adapter's datalist. The city is stored as ParentID and the
			// county as the ID from the filtered list.
			QYDAInfo qydaInfo = new QYDAInfo();
			qydaInfo.ID = updateId;
			qydaInfo.Type = spinnerAdapterLx.datalist.get(sp_lx.getSelectedItemPosition());
			qydaInfo.SHQ = spinnerAdapterShq.datalist.get(sp_shq.getSelectedItemPosition());
			qydaInfo.City = cityList2City.get(sp_cs.getSelectedItemPosition()).ParentID;
			qydaInfo.County = cityList2County.get(sp_xq.getSelectedItemPosition()).ID;
			qydaInfo.Village = CommonMethod_1.getStrFrEdit(et_xc);
			qydaInfo.Name = CommonMethod_1.getStrFrEdit(et_name);
			qydaInfo.Sex = spinnerAdapterXb.datalist.get(sp_xb.getSelectedItemPosition());
			qydaInfo.BirthDay = CommonMethod_1.getStrFrEdit(et_csrq);
			qydaInfo.Hobby = CommonMethod_1.getStrFrEdit(et_ah);
			qydaInfo.Mobile = CommonMethod_1.getStrFrEdit(et_mobile);
			qydaInfo.Tel = CommonMethod_1.getStrFrEdit(et_phone);
			qydaInfo.IsUseSmartPhone = spinnerAdapterznsj.datalist.get(sp_znsj.getSelectedItemPosition());
			qydaInfo.FGMJ = CommonMethod_1.getStrFrEdit(et_fgmj);
			qydaInfo.ZYZW = CommonMethod_1.getStrFrEdit(et_zyzw);
			// For "大农户" the DHS value is skipped, whatever the hidden field holds.
			if (!qydaInfo.Type.equals("大农户"))
				qydaInfo.DHS = CommonMethod_1.getStrFrEdit(et_xxdhs);
			// The adder and manager are always the logged-in user. The manager name shown in
			// et_ywy is not read back.
			qydaInfo.AddUser = userInfo.FName;
			qydaInfo.AddUserID = userInfo.id;
			qydaInfo.ManagerUser = userInfo.FName;
			qydaInfo.ManagerUserID = userInfo.id;
			// The whole record travels as one JSON string in the jsoninfo parameter.
			mr.add("jsoninfo", gson.toJson(qydaInfo));
			mTcommit = new MTcommit();
			mTcommit.execute(mr);
		}
	}

	/**
	 * This task fetches the configuration entries behind the four choice spinners. Any exception
	 * in doInBackground becomes a null result, which onPostExecute reports as a timeout.
	 */
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			MessageResponse mResponse = null;
			try
			{
				mResponse = MyHttpReq.GetReturnMsg(params[0], Xjda.this);
			}
			catch (Exception e)
			{
			}
			return mResponse;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			try
			{
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(Xjda.this, "访问超时！请重试！");
				}
				else
				{
					// success is compared as the string "true", and on success message holds a
					// JSON array of entries.
					if (result.success.equals("true"))
					{
						Type type = new TypeToken<List<XjdaDocEntity>>()
						{
						}.getType();
						listdoc = gson.fromJson(result.message, type);
						for (XjdaDocEntity doc : listdoc)
						{
							if (doc.ConfigType.equals("DALX"))
							{
								listlx2.add(doc.ConfigValue);
								listlx.add(doc);
							}
							if (doc.ConfigType.equals("LandType"))
							{
								listshq2.add(doc.ConfigValue);
								listshq.add(doc);
							}
							if (doc.ConfigType.equals("SexType"))
							{
								listsex2.add(doc.ConfigValue);
								listsex.add(doc);
							}
							if (doc.ConfigType.equals("OprMobileType"))
							{
								listmobile2.add(doc.ConfigValue);
								listmobile.add(doc);
							}
						}
						// The spinners must be filled before initChange, because it searches those
						// lists and selects positions in them.
						resetLxAdapter();
						if (qydaInfo != null)
							initChange();
					}
					else
					{
						ShowDialog.showAlert(Xjda.this, result.message);
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private void resetLxAdapter()
		{
			spinnerAdapterLx.resetData(listlx2);
			spinnerAdapterShq.resetData(listshq2);
			spinnerAdapterznsj.resetData(listmobile2);
			spinnerAdapterXb.resetData(listsex2);
		}

		/**
		 * Cancelling the shared progress dialog cancels this task. MTcommit replaces the listener
		 * with its own when it runs.
		 */
		@Override
		protected void onPreExecute()
		{
			try
			{
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface dialog)
					{
						mTallcycp.cancel(true);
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

	/**
	 * For four-digit years, this pattern yields exactly 10 characters, so the substring in
	 * gbdateLis keeps the whole value.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * This calendar is shared by showDateDialog, which seeds it, and gbdateLis, which updates it.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// The picker's month is zero-based like Calendar.MONTH, so it is copied without
			// adjustment.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String value = fmtDateAndTime.format(dateAndTime.getTime());
			value = value.substring(0, 10);
			et_csrq.setText(value);
		}
	};

	/**
	 * This task works like MTallcycp but posts the SaveQYDA request, and it only shows a dialog on
	 * success.
	 */
	class MTcommit extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			MessageResponse mResponse = null;
			try
			{
				mResponse = MyHttpReq.GetReturnMsg(params[0], Xjda.this);
			}
			catch (Exception e)
			{
			}
			return mResponse;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			try
			{
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(Xjda.this, "访问超时！请重试！");
				}
				else
				{
					if (result.success.equals("true"))
					{
						// The dialog waits for confirmation. Only then does it close the activity
						// registered as "Qyda" through ScreenManager and finish this one.
						final MyAlertDialog md = new MyAlertDialog(Xjda.this);
						md.setMessage("上传成功");
						md.setPositiveButton("确 定", new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								md.dismiss();
								ScreenManager.getScreenManager().deleteUpActivity("Qyda");
								Xjda.this.finish();
							}
						});
						md.show();
					}
					else
					{
						ShowDialog.showAlert(Xjda.this, result.message);
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * The cancel listener is re-registered here because MTallcycp left its own listener on the
		 * same dialog.
		 */
		@Override
		protected void onPreExecute()
		{
			try
			{
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface dialog)
					{
						mTcommit.cancel(true);
					}
				});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
