/*
 * Lists unused expense records of one of three kinds, picked by the "type" extra ("1", "2" or
 * "3"), for a date range the user can edit, and hands the chosen records back to the calling
 * screen as an activity result. onCreate runs initVariable, initView, initListener and initData in
 * that order. initData checks the range and starts MTsdaks, whose onPostExecute parses the JSON
 * reply into the matching list and installs the matching adapter. The select-all button toggles
 * every row in that adapter's checked collections, and the confirm button totals the checked
 * records, joins their IDs and finishes with RESULT_OK. The callbacks share isKs, dateAndTime, the
 * toggle flag and the list/adapter pairs.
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

import com.ixvoro.lvyeyuan.adapter.FybxAdapter1;
import com.ixvoro.lvyeyuan.adapter.FybxAdapter2;
import com.ixvoro.lvyeyuan.adapter.FybxAdapter3;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ExpensesBusinessInfo;
import com.ixvoro.lvyeyuan.message.ExpensesRCInfo;
import com.ixvoro.lvyeyuan.message.ExpensesTravelInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.ComConstants;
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

public class Fybx extends ActivityBase implements View.OnClickListener{
	
	/**
	 * btn_date is the title-bar confirm button, relabelled "确定" in onCreate. btn_qx toggles
	 * select-all, btn_cx reruns the query and btn_ccfymxb opens the report page.
	 */
	private Button btn_ccfymxb,btn_qx,btn_date,btn_cx;
	private LoadingDialog progressDialog;
	private ListView main_list;
	private EditText et_ks,et_js;
	/**
	 * True while the date picker edits et_ks and false for et_js. It is set just before every
	 * showDateDialog call and read back in gbdateLis.
	 */
	private boolean isKs;
	private String type;
	/**
	 * Select-all toggle: true means the next press checks every row, false means the next press
	 * clears them.
	 */
	boolean one = true;
	/**
	 * Only onPostExecute creates these, after a successful reply, so they stay null until then;
	 * select-all and confirm both test for null.
	 */
	FybxAdapter1 Fybx1;
	FybxAdapter2 Fybx2;
	FybxAdapter3 Fybx3;
	UserInfo uInfo;
	private Gson gson;
	MTsdaks mTsdaks;
	/**
	 * Only the list matching type is filled. A tapped row's position indexes straight into it.
	 */
	List<ExpensesTravelInfo> explist1 = new ArrayList<ExpensesTravelInfo>();
	List<ExpensesBusinessInfo> explist2 = new ArrayList<ExpensesBusinessInfo>();
	List<ExpensesRCInfo> explist3 = new ArrayList<ExpensesRCInfo>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fybx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.choosespr_title);
		TextView topTitle = (TextView) findViewById(R.id.tv_title_show);
        Intent intent = getIntent();
		// type drives the title, the visible buttons, the default result code, the request
		// parameter, the adapter and the detail screen throughout the class.
		type=intent.getStringExtra("type");
        if(type.equals("1"))
        {
        	topTitle.setText("出差日志");
        }
        else if(type.equals("2"))
        {
        	topTitle.setText("业务费用");
        }
        else if(type.equals("3"))
        {
        	topTitle.setText("其他费用");
        }
        btn_qx = (Button)findViewById(R.id.btn_title_queding);
		btn_qx.setText("全选");
		
		if(type.equals("1"))
		{
			btn_qx.setVisibility(View.VISIBLE);
			// Default result codes -7, -8 and -6 are returned when the screen closes without
			// confirming. The confirm button replaces them with RESULT_OK.
			setResult(-7);
		}
		else if(type.equals("2"))
		{
			btn_qx.setVisibility(View.GONE);
			setResult(-8);
		}
		else if(type.equals("3"))
		{
			btn_qx.setVisibility(View.VISIBLE);
			setResult(-6);
		}
       	  CommonMethod_1.initTitle(this);
      	  btn_date = CommonMethod_1.initButtonTitle(this);       	  
      	  btn_date.setText("确定");
   	   	  btn_date.setVisibility(View.VISIBLE);
		// Order matters: initVariable creates gson and progressDialog, which initData and MTsdaks
		// use, and initView must find et_ks and et_js before listeners are attached and initData
		// reads them.
		initVariable();
		initView();
		initListener();
		initData();
		
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		et_ks = (EditText)findViewById(R.id.et_ks);
		et_js = (EditText)findViewById(R.id.et_js);
		// Both fields get a default range from AAADateUtil, so the first query in initData can run
		// without any user input.
		et_ks.setText(AAADateUtil.getDateMonth(-1));
		et_js.setText(AAADateUtil.getDateForward(0));
		
		
		
		btn_cx = (Button)findViewById(R.id.btn_cx);
		btn_ccfymxb = (Button)findViewById(R.id.btn_ccfymxb);
		main_list = (ListView)findViewById(R.id.main_list);
		// The report button is shown only for type "1".
		if(type.equals("1"))
			btn_ccfymxb.setVisibility(View.VISIBLE);
		else
			btn_ccfymxb.setVisibility(View.GONE);
		
	}
	
	private void initListener() {
		btn_date.setOnClickListener(this);
		btn_qx.setOnClickListener(this);
		btn_ccfymxb.setOnClickListener(this);
		btn_cx.setOnClickListener(this);
		
		et_ks.setOnClickListener(this);
		// The picker opens on both click and focus gain. The first tap gives focus, and later taps
		// on a field that is already focused arrive as clicks.
		et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					isKs = true;
					showDateDialog();
				}
			}
		});
		et_js.setOnClickListener(this);
		et_js.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					isKs = false;
					showDateDialog();
				}
			}
		});
		// The row at position is serialized to JSON with gson and passed as "detail" together with
		// the fixed "pd" text; type "1" also passes its TravelDate as "cctime". Any exception from
		// the lookup or from startActivity is printed and the tap has no effect.
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type.equals("1"))
				{
					try{
						Intent it = new Intent(Fybx.this, Fybx_ccrz_xq.class);
						it.putExtra("pd", "已使用");
						it.putExtra("detail", gson.toJson(explist1.get(position)));
						it.putExtra("cctime",explist1.get(position).TravelDate);
						startActivity(it);	
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else if(type.equals("2"))
				{
					try{
						Intent it = new Intent(Fybx.this, Fybx_ywfy_xq.class);
						it.putExtra("pd", "已使用");
						it.putExtra("detail", gson.toJson(explist2.get(position)));
						startActivity(it);	
					}catch(Exception e){
						e.printStackTrace();
						}
				}
				else if(type.equals("3"))
				{
					try{
						Intent it = new Intent(Fybx.this, Fybx_rcfy_xq.class);
						it.putExtra("pd", "已使用");
						it.putExtra("detail", gson.toJson(explist3.get(position)));
						startActivity(it);	
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void initData() {
			// uInfo is parsed again from the stored login response on each query. Its id is sent
			// as UserId and is also reused in the report URL built in onClick.
			uInfo=gson.fromJson(CommonMethod_Share.getLogin_Resp(this), UserInfo.class);
			// A span above 365 (for example 366) is rejected with a toast, and so is a negative
			// span, where getDateBetw reports the end before the start. Only 0 to 365 inclusive
			// sends the request.
			long time=AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),CommonMethod_1.getStrFrEdit(et_js));
			if(time>365)
			{
				ShowDialog.showToast(this, "日期间隔不能超过365天");
			}
			else if(AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),CommonMethod_1.getStrFrEdit(et_js))<0)
			{
				ShowDialog.showToast(this, "日期间隔不能小于0");
			}
			else
			{
				// st and et are sent as the raw text of the two fields, in the same form the date
				// picker writes.
				MessageRequest req = new MessageRequest("expenses/expenses.asmx/GetUnUseList");	
			    req.add("type", type);
			    req.add("st", et_ks.getText().toString());
			    req.add("et", et_js.getText().toString());
			    req.add("UserId", uInfo.id);
			    // Each query gets a new task, kept in a field so the progress dialog's cancel
			    // listener can cancel the one currently running.
			    mTsdaks = new MTsdaks();
			    mTsdaks.execute(req);
			}
	}
	@Override
	public void onClick(View view) {
		// 查看出差费用明细报
		if(view == btn_ccfymxb){
			Intent intent=new Intent(this, Bxdck_web.class);
			intent.putExtra("type", "4");
			// The report query string is assembled from the raw field text and the user id, in the
			// form st=<start>&et=<end>&userid=<id>.
			intent.putExtra("typeurl", "st="+et_ks.getText().toString()+"&et="+et_js.getText().toString()+"&userid="+uInfo.id);
			startActivity(intent);
		}
		if(view == et_ks)
		{
			isKs = true;
			showDateDialog();
		}
		if(view == et_js)
		{
			isKs = false;
			showDateDialog();
		}
		if(view == btn_cx)
		{
			initData();
		}
		if(btn_qx == view)
		{
			// Until a successful query has installed the adapter for this type, select-all does
			// nothing and the toggle flag stays unchanged.
			if((type.equals("1") && Fybx1 == null) || (type.equals("2") && Fybx2 == null) || (type.equals("3") && Fybx3 == null))
				return;
			if(one)
			{
				// Each row whose ID is not yet in the adapter's ID collection is added to both
				// checkedList and ID. Rows the user already ticked by hand are therefore not added
				// twice.
				if(type.equals("1")){
					for(int i=0;i<explist1.size();i++)
					{
						if(!Fybx1.ID.contains(explist1.get(i).ID))
						{
							Fybx1.checkedList.add(explist1.get(i));
							Fybx1.ID.add(explist1.get(i).ID);
							
						}
					}
					Fybx1.notifyDataSetChanged();
					one = false;
				}
				else if(type.equals("2")){
					for(int i=0;i<explist2.size();i++)
					{
						if(!Fybx2.ID.contains(explist2.get(i).ID))
						{
							Fybx2.checkedList.add(explist2.get(i));
							Fybx2.ID.add(explist2.get(i).ID);
							
						}
					}
					Fybx2.notifyDataSetChanged();
					one = false;
				}
				else if(type.equals("3")){
					for(int i=0;i<explist3.size();i++)
					{
						if(!Fybx3.ID.contains(explist3.get(i).ID))
						{
							Fybx3.checkedList.add(explist3.get(i));
							Fybx3.ID.add(explist3.get(i).ID);
							
						}
					}
					Fybx3.notifyDataSetChanged();
					one = false;
				}
					

			}
			else
			{
				// Clearing removes each listed row's ID from the adapter and empties checkedList,
				// then redraws so every checkbox shows unticked.
				if(type.equals("1"))
				{
					for(int i = 0;i<explist1.size();i++)
					{
						Fybx1.ID.remove(explist1.get(i).ID);
					}
					Fybx1.checkedList.clear();
					Fybx1.notifyDataSetChanged();
					one = true;
				}
				else if(type.equals("2")){
					for(int i = 0;i<explist2.size();i++)
					{
						Fybx2.ID.remove(explist2.get(i).ID);
					}
					Fybx2.checkedList.clear();
					Fybx2.notifyDataSetChanged();
					one = true;

				}
				else if(type.equals("3")){
					for(int i = 0;i<explist3.size();i++)
					{
						Fybx3.ID.remove(Fybx3.listData.get(i).ID);
					}
					Fybx3.checkedList.clear();
					Fybx3.notifyDataSetChanged();
					one = true;
				}
					
			}
		}
		if(btn_date == view)
		{
			// 选定的报销单号、 选定的报销单个数、所选报销单报销的费用金额（所有报销费用金额之和）
			Intent intent=new Intent();
			String bxdid = ""; //选择的费用项目 每个出差日志里面  的Id 以逗号分隔的
			String ywfyxm = "";
			String kstime ="",jstime=""; //最小的  费用申请时间 就是出差日志里面的
			int bxdsl = 0;
			double cbfsum = 0.0;//船舶费
			double jyfsum = 0.0;//驾押费
			double ccfy = 0.0;//差拨费用
			double zsfy = 0.0;//住宿费
			double glfy = 0.0;//过路费 
			double dhfy = 0.0;//电话费
			double sumfy =0.0;//报销费用金额
			double sumfy_2 = 0.0;//其他费用金额
			double ccjz = 0.0;//差旅津贴
			double qtfy = 0.0;//其他费用
			double bgfy = 0.0;//办公费
			double zxf = 0.0;//咨询费
			double zj = 0.0;
			double lj = 0.0;//路桥费
			double yf = 0.0;//油费
			double wplwf = 0.0;//物品成本费
			double rczje = 0.0;//日常总金额
			double sdf = 0.0;//水电费
			double qt = 0.0;//其他
			// The list from ComConstants.BXDID is passed through unchanged as the "ID" extra.
			List<String> Id = ComConstants.BXDID;
			List<String> type_2=new ArrayList<String>();
			if(type.equals("1"))
			{
				if(Fybx1 == null || Fybx1.checkedList.isEmpty())
				{
					ShowDialog.showToast(this, "请选择报销单！");
					return;
				}
				else
				{
					
					
					// Blank amount strings are overwritten with "0" on the record itself, so the
					// change stays on the adapter's objects, and then parsed into per-category
					// totals. Any other non-numeric text makes parseDouble throw
					// NumberFormatException.
					for(ExpensesTravelInfo ttf : Fybx1.checkedList){
						if(ttf.CCF.equals(""))
							ttf.CCF  = "0";
						if(ttf.ZSF.equals(""))
							ttf.ZSF  = "0";
						if(ttf.GLF.equals(""))
							ttf.GLF = "0";
						if(ttf.DHF.equals(""))
							ttf.DHF = "0";
						if(ttf.BGF.equals(""))
							ttf.BGF  = "0";
						if(ttf.CCBZ.equals(""))
							ttf.CCBZ  = "0";
						if(ttf.QTFY.equals(""))
							ttf.QTFY  = "0";
						if(ttf.CB.equals(""))
							ttf.CB  = "0";
						if(ttf.YB.equals(""))
							ttf.YB = "0";
						jyfsum +=Double.parseDouble(ttf.YB);
						cbfsum  +=Double.parseDouble(ttf.CB);
						ccfy +=Double.parseDouble(ttf.CCF);
						zsfy +=Double.parseDouble(ttf.ZSF);
						glfy+=Double.parseDouble(ttf.GLF);
						dhfy +=Double.parseDouble(ttf.DHF);
						bgfy +=Double.parseDouble(ttf.BGF);
						ccjz +=Double.parseDouble(ttf.CCBZ);
						qtfy +=Double.parseDouble(ttf.QTFY);
						//选择费用的个数
						if(bxdid.length() > 0)
						{
							bxdid = bxdid + ","+ttf.ID;
							if(!CommonMethod_1.compareDate(kstime, ttf.TravelDate))
							{
								kstime = ttf.TravelDate ;
							}
							if(CommonMethod_1.compareDate(jstime, ttf.TravelDate))
							{
								jstime = ttf.TravelDate;
							}
						}
						else
						{
							bxdid = bxdid+ttf.ID;
							kstime = ttf.TravelDate;
							jstime = ttf.TravelDate;
						}
						bxdsl ++;
					}										
					// sumfy adds the nine travel categories. For example, CCF 100, ZSF 50 and all
					// others 0 give 150.
					sumfy=ccfy+zsfy+glfy+dhfy+bgfy+ccjz+qtfy+cbfsum+jyfsum;
				}
				
			
			}
			//b.选择其他费用 的金额
			else if(type.equals("3"))
			{
				if(Fybx3 == null || Fybx3.checkedList.isEmpty())
				{
					ShowDialog.showToast(this, "请选择报销单！");
					return;
				}
				else
				{
					for(ExpensesRCInfo tf : Fybx3.checkedList){
						if(tf.YF.equals(""))
							tf.YF = "0";
						if(tf.ZXF.equals(""))
							tf.ZXF = "0";
						if(tf.ZJ.equals(""))
							tf.ZJ = "0";
						if(tf.SDF.equals(""))
							tf.SDF  = "0";
						if(tf.LJ.equals(""))
							tf.LJ  = "0";
						if(tf.WPLWF.equals(""))
							tf.WPLWF  = "0";
						if(tf.QT.equals(""))
							tf.QT = "0";
						
						yf +=Double.parseDouble(tf.YF);	
						zxf +=Double.parseDouble(tf.ZXF);
						zj +=Double.parseDouble(tf.ZJ);
						sdf +=Double.parseDouble(tf.SDF);
						lj+=Double.parseDouble(tf.LJ);
						wplwf +=Double.parseDouble(tf.WPLWF);
						qt +=Double.parseDouble(tf.QT);						
						if(bxdid.length() > 0)
						{
							bxdid = bxdid + ","+tf.ID;
							if(!CommonMethod_1.compareDate(kstime, tf.ExpensesDate))
							{
								kstime = tf.ExpensesDate ;
							}
							if(CommonMethod_1.compareDate(jstime, tf.ExpensesDate))
							{
								jstime = tf.ExpensesDate;
							}
						}
						else
						{
							bxdid = bxdid+tf.ID;
							kstime = tf.ExpensesDate;
							jstime = tf.ExpensesDate;
						}
						bxdsl ++;
					}
					// rczje adds the seven daily-expense categories, using the same blank-to-"0"
					// rule as above.
					rczje=yf+zxf+zj+sdf+lj+wplwf+qt;
				}
			}
			//c. 根据选择的业务费用项目 查出的金额
			else if(type.equals("2"))
			{
				if(Fybx2 == null || Fybx2.checkedList.isEmpty())
				{
					ShowDialog.showToast(this, "请选择报销单！");
					return;
				}
				else
				{
					// Business records add only FYJE to sumfy_2 and record each ExpensesType for
					// the same-item check below. kstime and jstime stay empty for this type.
					for(ExpensesBusinessInfo wf: Fybx2.checkedList){
						if(wf.FYJE.equals(""))
							wf.FYJE = "0";						
						sumfy_2 +=Double.parseDouble(wf.FYJE);
						type_2.add(wf.ExpensesType);
						if(bxdid.length() > 0)
						{
							bxdid = bxdid + ","+wf.ID;
						}
						else
						{
							bxdid = bxdid+wf.ID;
						}
						bxdsl ++;
					}
				}
			}
			// Every extra is put whatever the type, so the categories that belong to other types
			// go out as 0.0. bxdsl is sent as a string.
			intent.putExtra("bxdid", bxdid);
			intent.putExtra("bxdsl", String.valueOf(bxdsl));
			intent.putExtra("type", type);
			intent.putExtra("cbf", cbfsum);
			intent.putExtra("jyf", jyfsum);
			intent.putExtra("ccfy", ccfy);
			intent.putExtra("zsfy", zsfy);
			intent.putExtra("glfy", glfy);
			intent.putExtra("dhfy", dhfy);
			intent.putExtra("bgfy", bgfy);
			intent.putExtra("ccbz", ccjz);
			intent.putExtra("qtfy", qtfy);
			intent.putExtra("zfy", sumfy);
			intent.putExtra("fyje", sumfy_2);
			intent.putExtra("qt", qt);
			intent.putExtra("wplwf", wplwf);
			intent.putExtra("lj", lj);
			intent.putExtra("sdf", sdf);
			intent.putExtra("zj", zj);
			intent.putExtra("zxf", zxf);
			intent.putExtra("yf", yf);
			intent.putExtra("rczje", rczje);
			intent.putExtra("kstime", kstime);
			intent.putExtra("jstime", jstime);
			intent.putStringArrayListExtra("ID", (ArrayList<String>) Id);
			// For type "2", every checked record must share one ExpensesType. The nested loop
			// compares each pair i<j, and any unequal pair shows a toast and returns without
			// finishing. ["A","A"] passes and ["A","B"] is rejected; a single record skips the
			// loop.
			if(type.equals("2"))
			{
				if(type_2.size()==1)
				{
					ywfyxm = type_2.get(0);
					intent.putExtra("ywfyxm", ywfyxm);
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					for(int i=0;i<type_2.size();i++)
					{
						for(int j = i+1;j<type_2.size();j++)
						{
							if(j<type_2.size())
							{
								if(type_2.get(i).equals(type_2.get(j)))
								continue;
							}
							else if(j==type_2.size())
								continue;
						    ShowDialog.showToast(this, "请选择同一种费用项目");
						    return;
						}					
					}
					ywfyxm = type_2.get(0);
					intent.putExtra("ywfyxm", ywfyxm);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			else
			{
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	/**
	 * This format always yields 10 characters, so the substring(0, 10) in gbdateLis keeps the
	 * whole date. dateAndTime is one calendar shared by showDateDialog and gbdateLis.
	 */
	DateFormat fmtDateAndTime=new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);

	/**
	 * The field being edited, chosen by isKs, is parsed into dateAndTime so the picker opens on
	 * its current value. Calendar.MONTH is zero-based, which matches what DatePickerDialog
	 * expects.
	 */
	private void showDateDialog() {
		if(isKs)
		{
			Date date= AAADateUtil.getShotDateFromStr(et_ks.getText().toString());
			dateAndTime.setTime(date);
		}
		else
		{
			Date date= AAADateUtil.getShotDateFromStr(et_js.getText().toString());
			dateAndTime.setTime(date);
		}
		new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}
	//获取date
	DatePickerDialog.OnDateSetListener gbdateLis=new DatePickerDialog.OnDateSetListener() {
        // The picked day is written into dateAndTime, formatted, and placed in the field chosen by
        // isKs. The query does not rerun here; the user presses btn_cx for that.
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if(isKs)
			{
				String strDate=fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_ks.setText(strDate);
				String st = et_js.getText().toString();
			}
			else
			{			
				String strDate=fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
				et_js.setText(strDate);
			}
        }
    };
    /**
     * Sends one MessageRequest off the UI thread. A null result means the call failed.
     */
    class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        /**
         * 异步请求后台
         */
		@Override
        protected MessageResponse doInBackground(MessageRequest... params) {
			// Any exception leaves resp null, which onPostExecute reports as a timeout alert.
			MessageResponse resp=null;
        	try{
			   resp=MyHttpReq.GetReturnMsg(params[0],Fybx.this);
        	}catch(Exception e){
            }
        	return resp;
        }
		@Override
		protected void onPreExecute() {
			try {
	            // Cancelling the loading dialog calls cancel(true) on the running task.
	            // onCancelled then runs instead of onPostExecute, so the list shown stays as it
	            // was.
	            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                public void onCancel(DialogInterface arg0) {
	                	mTsdaks.cancel(true);
	                }
	            });
	            progressDialog.setMsg("正在获取数据...");
	            progressDialog.show();
        	} catch (Exception e) {
        		e.printStackTrace();
            } 
		}
        @Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
        //onPostExecute用于UI的更新,这里的params参数即代表doInBackground的返回值
        protected void onPostExecute(MessageResponse resp) {
        	try{
        	    progressDialog.dismiss();
	        	if(resp==null)
	            {
	        		ShowDialog.showAlert(Fybx.this, "访问超时！请重试！");
	            }
	            else
	            {
	            	// success is compared as the string "true". On success, message holds a JSON
	            	// array of records; otherwise it holds error text that is shown to the user.
	            	if(resp.success.equals("true"))
	            	{
	            		if(type.equals("1"))
		            	{
	            			// Each branch points the list field at a new list from gson and builds
	            			// a fresh adapter, so checks made in the previous adapter are dropped.
	            			explist1.clear();
	            			explist1= gson.fromJson(resp.message,
			            			new TypeToken<List<ExpensesTravelInfo>>() {
			            			}.getType());
	            			Fybx1 = new FybxAdapter1(Fybx.this, explist1);
			            	main_list.setAdapter(Fybx1);
		            	}
		            	else if(type.equals("2"))
		            	{
		            		explist2.clear();
		            			explist2 = gson.fromJson(resp.message,
				            			new TypeToken<List<ExpensesBusinessInfo>>() {
				            			}.getType());
		            			Fybx2= new FybxAdapter2(Fybx.this, explist2);
				            	main_list.setAdapter(Fybx2);		            		
		            	}
		            	else if(type.equals("3"))
		            	{
		            			explist3.clear();
		            			explist3 = gson.fromJson(resp.message,
				            			new TypeToken<List<ExpensesRCInfo>>() {
				            			}.getType());
				            	Fybx3 = new FybxAdapter3(Fybx.this, explist3);
				            	main_list.setAdapter(Fybx3);	
		            	}	
	            	}
	            	else
	            	{
	            		ShowDialog.showAlert(Fybx.this, resp.message);
	            	}
	            }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }   
        }
    }
}
