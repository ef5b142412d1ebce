/*
 * Lets the user create, edit or view one business-trip expense log, including its attachments,
 * attendance type, cost bearer and location. The intent extra "pd" picks the mode. "新建" and "修改"
 * can save. "已使用" loads the record read-only. Any other value only hides the save button. onCreate
 * builds the views, loads the record from the "detail" JSON, asks the server for its time to
 * prefill the date, and loads the attendance-type choices. Saving runs onClick checks, then
 * initScfj and setPostFujian, which upload new attachments one by one through MsgTaskfj before
 * MTsdaks sends the record. expeninfo, fujianList and configInfoList are shared by these steps and
 * by the location callback.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import baidumapsdk.demo.BaiDuMapsUtils;

import com.baidu.location.BDLocation;
import com.ixvoro.lvyeyuan.Photo.PhotoDialog;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ConfigInfo;
import com.ixvoro.lvyeyuan.message.ExpensesFile;
import com.ixvoro.lvyeyuan.message.ExpensesTravelInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.fujian;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.view.MyListView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The inner AsyncTask classes read and write this activity's fields directly, so each task's
 * callbacks depend on the form state at the time they run on the UI thread.
 */
public class Fybx_ccrz_xq extends ActivityBase implements OnClickListener {
	// 布局文件中的 控件 变量定义
	private EditText et_ccrq, et_ccdidian, et_ccxl, et_gznr, et_ccf, et_zsf,
			et_glf, et_dhf, et_bgf, et_ccbz, et_jyfy, et_cbjy,
			et_txry, et_fysm, et_fycdr, et_fycdbm, et_tbtime, et_tbname,et_zdyfy;
	/**
	 * Spinner positions match indexes in configInfoList one to one, because the adapter is built
	 * from that list in the same order.
	 */
	private Spinner mSpCqqk;//出勤情况
	/**
	 * Obtained from CommonMethod_1.initButtonTitle rather than the content layout; onCreate sets
	 * its text or hides it by mode.
	 */
	private Button btn_date;// 保存、保存修改
	private Button btn_tjfj;// 添加附件
	private RelativeLayout rel_tjfj;
	private LinearLayout lin_tbxx;
	private MyListView mListview;

	// end

	// 其他 变量定义
	private String staffsprID = "";// 选择的费用承担人ID
	private String staffsprName = "";// 选择的费用承担人
	private String staffsprBM = "";// 选择的费用承担部门
	/**
	 * The whole message returned by GetServerTime; only the part before the first space is used.
	 */
	private String serverTime = "";// 服务器时间
	private String cctime="";//选择的出差时间
	/**
	 * Stays empty until GetServertime succeeds. Both the "昨天" and "今天" choices are computed from
	 * it.
	 */
	private String noWeekServerTime = "";// 去掉星期后的服务器时间
	/**
	 * New mode keeps this empty instance. Edit and view modes replace it with the parsed "detail"
	 * extra. The location callback writes Coordinate and Location into whichever instance is
	 * current, and setPostFujian overwrites the form fields just before sending.
	 */
	private ExpensesTravelInfo expeninfo = new ExpensesTravelInfo();// 出差日志实体
	/**
	 * Rebuilt from the adapter on each save. Its indexes match adapter positions, and entries gain
	 * IDs as their uploads succeed.
	 */
	private List<fujian> fujianList = new ArrayList<fujian>();
	/**
	 * Mode string from the intent. It must be non-null, because onCreate and initData call equals
	 * on it.
	 */
	private String pd;
	private AAComAdapter<ExpensesFile> adapter_fujian;
	private Gson gson;

	// end

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fybx_ccrz_xq);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		TextView titleText = (TextView) findViewById(R.id.tv_title_show);
		// The optional "cctime" extra, when present, replaces the server date as the initial trip
		// date once GetServertime answers.
		pd = this.getIntent().getStringExtra("pd");
		cctime = this.getIntent().getStringExtra("cctime");
		btn_date = CommonMethod_1.initButtonTitle(this);

		// 根据判断来设置标题
		if (pd.equals("新建")) {
			titleText.setText("新建出差日志");
			btn_date.setText("保存");
		} else if (pd.equals("修改")) {
			titleText.setText("出差日志详情");
			btn_date.setText("保存修改");
		} else {
			titleText.setText("出差日志详情");
			btn_date.setVisibility(View.GONE);
		}

		// Order matters. initView creates the views and adapter_fujian that initListener and
		// initData use. initData replaces expeninfo before the asynchronous attendance list reads
		// expeninfo.AttendanceType to choose a selection.
		initVariable();
		initView();
		initListener();
		initData();
		initGetClientTime();
		initHint();

		getAttendanceTypeList();
	}

	// 初始化变量
	private void initVariable() {
		gson = new Gson();
	}

	// 初始化布局文件中的组件
	private void initView() {
		mSpCqqk=(Spinner) findViewById(R.id.sp_cqqk);
		et_ccrq = (EditText) findViewById(R.id.et_ccrq);
		et_ccdidian = (EditText) findViewById(R.id.et_ccdidian);
		et_ccxl = (EditText) findViewById(R.id.et_ccxl);
		et_gznr = (EditText) findViewById(R.id.et_gznr);
		et_ccf = (EditText) findViewById(R.id.et_ccf);
		et_zsf = (EditText) findViewById(R.id.et_zsf);
		et_glf = (EditText) findViewById(R.id.et_glf);
		et_dhf = (EditText) findViewById(R.id.et_dhf);
		et_bgf = (EditText) findViewById(R.id.et_bgf);
		et_ccbz = (EditText) findViewById(R.id.et_ccbz);
		et_cbjy = (EditText) findViewById(R.id.et_cbjy);
		et_jyfy = (EditText) findViewById(R.id.et_jyfy);
		et_txry = (EditText) findViewById(R.id.et_txry);
		et_fysm = (EditText) findViewById(R.id.et_fysm);
		et_fycdr = (EditText) findViewById(R.id.et_fycdr);
		et_fycdbm = (EditText) findViewById(R.id.et_fycdbm);
		lin_tbxx = (LinearLayout) findViewById(R.id.lin_tbxx);
		rel_tjfj = (RelativeLayout) findViewById(R.id.rel_tjfj);
		lin_tbxx.setVisibility(View.GONE);
		et_tbtime = (EditText) findViewById(R.id.et_tbtime);
		et_tbname = (EditText) findViewById(R.id.et_tbname);
		btn_tjfj = (Button) findViewById(R.id.btn_tjfj);
		mListview = (MyListView) findViewById(R.id.listview);
		
		// Each row shows a 1-based label, so position 0 reads "附件1：name". The delete icon asks for
		// confirmation before anything is removed.
		adapter_fujian = new AAComAdapter<ExpensesFile>(myActivity, R.layout.fujian_item) {
			@Override
			public void convert(AAViewHolder holder, ExpensesFile bean) {
				holder.setText(R.id.tv_fj_row,
						String.format("附件%1$d：%2$s", holder.getPosition() + 1,
								bean.Name));
				holder.getImage(R.id.img_del).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowDialog.showTwoBtn(myActivity, "删除文件",
										"确定删除附件吗？", "确定", "取消",
										new ShowDialog.showTwoBtnfaec() {
											@Override
											public void Clickpos() {
												// An attachment without an ID exists only on the
												// device and is dropped from the list at once. One
												// with an ID is deleted on the server first. MTsdaks
												// gets the row position, and a non-negative index
												// tells it to remove that row only after the server
												// confirms.
												if (TextUtils.isEmpty(bean.ID)) {
													adapter_fujian.removeData(holder.getPosition());
												} else {
													MessageRequest mr = new MessageRequest(
															"expenses/expenses.asmx/DelFile_YWFY");
													mr.add("FJID", bean.ID);
													mr.add("ID", expeninfo.ID);
													mr.add("type", "1");
													mTsdaks = new MTsdaks(holder.getPosition());
													mTsdaks.execute(mr);
												}
											}

											@Override
											public void Clickneg() {
											}
										});
							}
						});
			}
		};
		
		mListview.setAdapter(adapter_fujian);

		// An attachment with an ID is on the server and is opened from the cache folder. It is
		// downloaded only when no cached copy exists or the cached copy is empty. A new, not yet
		// uploaded attachment opens straight from its local path.
		mListview.setOnItemClickListener(new OnItemClickListener() {// 点击附件下载
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				final ExpensesFile bean = adapter_fujian.getItem(position);
				if (!TextUtils.isEmpty(bean.ID)) {
					String savePath = getCacheSavePath(bean.Name);
					// A null path means the name was empty or didn't resolve inside the cache
					// folder, so nothing is downloaded.
					if (savePath == null) {
						ShowDialog.showAlert(Fybx_ccrz_xq.this, "文件下载失败，请重试！");
						return;
					}
					dlt = new DownLoadTask();
					boolean isDownload = false;
					File file = new File(savePath);
					if (!file.exists()) {
						isDownload = true;
					}else if (file.length()==0) {
						// A zero-length cached file is left over from a failed download; it is
						// removed so it gets fetched again.
						file.delete();
						isDownload = true;
					}
					if (isDownload) {
						dlt.execute(bean.Url,savePath);
					}else{
						CommonMethod_1.openFile(file,Fybx_ccrz_xq.this);
					}
				} else {
					File file = new File(bean.path);
					CommonMethod_1.openFile(file,Fybx_ccrz_xq.this);
				}
			}
		});
	}

	// 附件在缓存目录中的保存路径
	private String getCacheSavePath(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		try {
			File base = new File(CommonClass.getCacheFilesPath());
			File target = new File(base, new File(name).getName());
			if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				return null;
			}
			return target.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	/*
	 * 提示信息
	 */
	private void initHint() {
		// The cached hint shows at once. The server value for "InputCostWarning" then replaces it
		// and is cached for the next visit. An empty hint hides the whole bar.
		final LinearLayout lin_hint = (LinearLayout) findViewById(R.id.lin_hint);
		final TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
		String hintCache = CommonMethod_Share.getFrShare(myActivity,
				"ConfigValue_Hint");
		tv_hint.setText(hintCache);
		lin_hint.setVisibility(TextUtils.isEmpty(hintCache) ? View.GONE
				: View.VISIBLE);

		// 加载配置数据
		// 提示信息配置数据
		MyHttpReq.getConfigValue(myActivity, "InputCostWarning",
				new MyHttpReq.ConfigValueCallback() {
					@Override
					public void onSuccess(String ConfigValue) {
						CommonMethod_Share.setToShare(myActivity,
								"ConfigValue_Hint", ConfigValue);
						tv_hint.setText(ConfigValue);
						lin_hint.setVisibility(TextUtils
								.isEmpty(ConfigValue) ? View.GONE
								: View.VISIBLE);
					}
				});
		
		// 开启位置信息配置数据
		MyHttpReq.getConfigValue(myActivity, "InputCostEnableLocation",
				new MyHttpReq.ConfigValueCallback() {
					// Stored only, not shown. onClick reads "ConfigValue_EnableLocation" when
					// saving, and the value "1" makes a known location mandatory.
					@Override
					public void onSuccess(String ConfigValue) {
						CommonMethod_Share.setToShare(myActivity,
								"ConfigValue_EnableLocation", ConfigValue);
					}
				});

		// 获取坐标
		BaiDuMapsUtils.getInstance(myActivity).setLocationCallback(
				new BaiDuMapsUtils.LocationCallback() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						// Stored as "longitude,latitude", so a fix at longitude 116.4 and latitude
						// 39.9 gives "116.4,39.9".
						expeninfo.Coordinate = location.getLongitude() + ","
								+ location.getLatitude();
						expeninfo.Location = location.getAddrStr();
						// A missing address becomes "未知位置". The save check treats that value the
						// same as an empty location.
						if (TextUtils.isEmpty(location.getAddrStr())) {
							expeninfo.Location = "未知位置";
						}
					}
				});
	}

	/*
	 * 地图定位
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Location updates restart on every resume, so the callback keeps refreshing expeninfo
		// while the screen is shown. They stop in onDestroy.
		BaiDuMapsUtils.getInstance(myActivity).start(10);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaiDuMapsUtils.getInstance(myActivity).stop();
	}

	/*
	 * 初始化点击事件
	 */
	private void initListener() {
		btn_date.setOnClickListener(this);
		btn_tjfj.setOnClickListener(this);
		et_ccrq.setOnClickListener(this);
		et_fycdr.setOnClickListener(this);
		et_fycdbm.setOnClickListener(this);
	}

	/**
	 * 获取服务器时间
	 */
	private void initGetClientTime() {
		// The answer is handled in GetServertime.onPostExecute, which fills the trip date.
		MessageRequest mr = new MessageRequest("Sys/Utility.asmx/GetServerTime");
		mr.add("UserId", CommonMethod_Share.getUserId(this));
		mr.add("AccountID", CommonMethod_Share.getAccountId(this));
		getServertime = new GetServertime();
		getServertime.execute(mr);
	}

	// 初始化数据
	private void initData() {
		// The logged-in user is prefilled as cost bearer. Edit and view modes then overwrite both
		// fields from the record.
		UserInfo user = gson.fromJson(
				CommonMethod_Share.getLogin_Resp(this), UserInfo.class);
		et_fycdr.setText(user.FName);
		et_fycdbm.setText(user.FDepartmentName);
		if (pd.equals("修改")) {// 修改
			expeninfo = gson.fromJson(
					getIntent().getStringExtra("detail"),
					ExpensesTravelInfo.class);
			// The stored TravelDate is shown through AAADateUtil.getWeekTime. setPostFujian later
			// keeps only the first ten characters, so the extra text is dropped on save.
			et_ccrq.setText(AAADateUtil.getWeekTime(expeninfo.TravelDate));
			et_ccdidian.setText(expeninfo.TravelPlace);
			et_ccxl.setText(expeninfo.CCXL);
			et_gznr.setText(expeninfo.WorkInfo);
			et_ccf.setText(expeninfo.CCF);
			et_zsf.setText(expeninfo.ZSF);
			et_glf.setText(expeninfo.GLF);
			et_dhf.setText(expeninfo.DHF);
			et_bgf.setText(expeninfo.BGF);
			et_ccbz.setText(expeninfo.CCBZ);
			et_jyfy.setText(expeninfo.YB);
			et_cbjy.setText(expeninfo.CB);
			et_txry.setText(expeninfo.TXRY);
			et_fysm.setText(expeninfo.FYSM);
			et_fycdr.setText(expeninfo.FYCDR);
			// Only edit mode copies the bearer ID. Without it, saving would fall back to the
			// logged-in user even though the bearer fields show the record's values.
			staffsprID = expeninfo.FYCDRID;
			et_fycdbm.setText(expeninfo.FYCDBM);
			et_tbtime.setText(expeninfo.AddTime);
			et_tbname.setText(expeninfo.AddUserName);
			lin_tbxx.setVisibility(View.VISIBLE);

			// 下面是附件列表
			if (!expeninfo.FJ.equals("")) {
				List<ExpensesFile> fl = gson.fromJson(expeninfo.FJ,new TypeToken<List<ExpensesFile>>() {}.getType());
				adapter_fujian.resetData(fl);
			}
		} else if (pd.equals("已使用")) {// 已使用
			expeninfo = gson.fromJson(
					getIntent().getStringExtra("detail"),
					ExpensesTravelInfo.class);
			et_ccrq.setText(AAADateUtil.getWeekTime(expeninfo.TravelDate));
			et_ccdidian.setText(expeninfo.TravelPlace);
			et_ccxl.setText(expeninfo.CCXL);
			et_gznr.setText(expeninfo.WorkInfo);
			et_ccf.setText(expeninfo.CCF);
			et_zsf.setText(expeninfo.ZSF);
			et_glf.setText(expeninfo.GLF);
			et_dhf.setText(expeninfo.DHF);
			et_bgf.setText(expeninfo.BGF);
			et_ccbz.setText(expeninfo.CCBZ);
			et_jyfy.setText(expeninfo.YB);
			et_cbjy.setText(expeninfo.CB);
			et_txry.setText(expeninfo.TXRY);
			et_fysm.setText(expeninfo.FYSM);
			et_fycdr.setText(expeninfo.FYCDR);
			et_fycdbm.setText(expeninfo.FYCDBM);
			et_tbtime.setText(expeninfo.AddTime);
			et_tbname.setText(expeninfo.AddUserName);
			lin_tbxx.setVisibility(View.VISIBLE);

			et_ccrq.setEnabled(false);
			et_ccdidian.setEnabled(false);
			et_ccxl.setEnabled(false);
			et_gznr.setEnabled(false);
			et_ccf.setEnabled(false);
			et_zsf.setEnabled(false);
			et_glf.setEnabled(false);
			et_dhf.setEnabled(false);
			et_bgf.setEnabled(false);
			et_ccbz.setEnabled(false);
			et_jyfy.setEnabled(false);
			et_txry.setEnabled(false);
			et_fysm.setEnabled(false);
			et_fycdr.setEnabled(false);
			et_fycdbm.setEnabled(false);
			et_cbjy.setEnabled(false);
			btn_tjfj.setEnabled(false);
			rel_tjfj.setVisibility(View.GONE);
			mSpCqqk.setEnabled(false);

			et_ccrq.setHint("");
			et_ccdidian.setHint("");
			et_ccxl.setHint("");
			et_gznr.setHint("");
			et_ccf.setHint("");
			et_zsf.setHint("");
			et_glf.setHint("");
			et_dhf.setHint("");
			et_bgf.setHint("");
			et_ccbz.setHint("");
			et_jyfy.setHint("");
			et_txry.setHint("");
			et_fysm.setHint("");

			if (!expeninfo.FJ.equals("")) {
				List<ExpensesFile> fl = gson.fromJson(expeninfo.FJ,new TypeToken<List<ExpensesFile>>() {
				}.getType());
				adapter_fujian.resetData(fl);
			}
		}
	}

	// 按钮点击事件
	@Override
	public void onClick(View obj) {
		// The checks run in this order: location (only when the config value is "1"), then work
		// content, then trip date, then subsidy. The first failure shows a toast and stops the
		// save.
		if (obj == btn_date)// 保存
		{
			// 开启了位置信息配置，并且位置信息没有获取到的情况下需要提示
			if("1".equals(CommonMethod_Share.getFrShare(myActivity, "ConfigValue_EnableLocation"))
					&& (TextUtils.isEmpty(expeninfo.Location) || "未知位置".equals(expeninfo.Location))){
				ShowDialog.showToast(this, "获取位置信息失败，请开启手机定位权限！");
				return;
			}
			// 检查工作内容是否填写完整
			if (et_gznr.getText().toString().trim().equals("")) {
				ShowDialog.showToast(this, "请填写工作内容！");
				return;
			}

			if (TextUtils.isEmpty(et_ccrq.getText().toString())) {
				ShowDialog.showToast(this, "请选择出差日期！");
				return;
			}
			// The subsidy may be at most 80. "80" passes and "80.5" is rejected. An empty field
			// skips this check.
			if(!TextUtils.isEmpty(getViewText(et_ccbz))){//出差补助金额
				if(Double.valueOf(getViewText(et_ccbz))>80){
					ShowDialog.showToast(myActivity, "出差补助金额不能超过80元！");
					return;
				}
			}
			// 上传附件后提交出差日志
			initScfj();
		}
		if (obj == btn_tjfj)// 添加附件
		{
			// Picked files become entries with a name and local path but no ID. They open locally
			// when tapped and are uploaded at the next save.
			PhotoDialog addDialog = new PhotoDialog(myActivity) {
				@Override
				protected void onPaths(List<String> paths) {
					for (String path : paths) {
						File file = new File(path);
						ExpensesFile chuc = new ExpensesFile();
						chuc.Name = file.getName();
						chuc.path = file.getPath();
						adapter_fujian.addData(chuc);
					}
				}
			};
			addDialog.setHideManagerElection(false);
			addDialog.setSystemManager(true);
			addDialog.show();
		}
		// Offers only yesterday or today relative to the server date. "which" follows the array
		// order, so 0 is yesterday and 1 is today.
		if (obj == et_ccrq) {// 选择出差日期
			AlertDialog.Builder ListTU = new AlertDialog.Builder(Fybx_ccrz_xq.this,AlertDialog.THEME_HOLO_LIGHT);
			final String[] tuplist = { "昨天", "今天" };
			ListTU.setTitle("请选择出差日期");
			ListTU.setItems(tuplist, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// 昨天
						et_ccrq.setText(AAADateUtil.getWeekTime(CommonClass.getYesterDayDate(noWeekServerTime)));
						break;
					case 1:// 今天
						et_ccrq.setText(AAADateUtil.getWeekTime(noWeekServerTime));
						break;
					}
				}
			});
			ListTU.show();
		}
		if (obj == et_fycdr) {// 选择费用承担人
			// 选择费用承担人
			Intent intent = new Intent(Fybx_ccrz_xq.this, Choosespr.class);
			intent.putExtra("type", "spr");
			intent.putExtra("title","常用费用承担人");
			startActivityForResult(intent, 4);
		}
		// The department only changes by picking a cost bearer, whose department comes back with
		// the result.
		if (obj == et_fycdbm) {// 点击费用承担部门
			ShowDialog.showToast(this, "费用承担部门不可更改，请选择费用承担人！");
		}
	}

	// 新建出差日志
	private void Bcxjclrz() {
		// Index -1 tells MTsdaks this is a submit, so on success it shows the success dialog and
		// closes the screen.
		MessageRequest request = new MessageRequest("expenses/expenses.asmx/AddCCRZ");
		request.add("ccrz", gson.toJson(expeninfo));// 出差日志
		mTsdaks = new MTsdaks(-1);
		mTsdaks.execute(request);
	}

	// 修改出差日志
	private void Xgclrz() {
		// Index -2 marks a submit just like -1. Only an index of 0 or more is treated as an
		// attachment delete.
		MessageRequest request = new MessageRequest("expenses/expenses.asmx/UpdateCCRZ");
		request.add("ccrz", gson.toJson(expeninfo));// 出差日志
		mTsdaks = new MTsdaks(-2);
		mTsdaks.execute(request);
	}

	/**
	 * Shared by initScfj, setPostFujian and MsgTaskfj. It stays open across the whole upload chain
	 * and closes before the record is sent or on any upload failure.
	 */
	private LoadingDialog loadingDialog;
	private void initScfj() {
		loadingDialog = new LoadingDialog(myActivity);
		// Cancelling stops the upload in progress. Because setPostFujian is only called again from
		// a successful upload, the chain ends there and no record is sent.
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if(msgTaskfj!=null){
					msgTaskfj.cancel(true);
				}
			}
		});
		loadingDialog.show();
		fujianList.clear();
		// An entry already on the server keeps its ID, so setPostFujian uploads only the new ones.
		for (ExpensesFile file : adapter_fujian.getList()) {
			fujian chucun = new fujian();
			chucun.ID = file.ID;
			chucun.Type = "0";
			chucun.Name = file.Name;
			// File holds the local path at this point. MsgTaskfj replaces it with the value
			// CommonClass.getBest64 returns before uploading.
			chucun.File = file.path;
			fujianList.add(chucun);
		}
		setPostFujian();
	}

	/**
	 * Re-entered after each successful upload. It finds the first entry without an ID, starts its
	 * upload and returns. For three entries where only the second is new, it shows "正在上传附件：2/3",
	 * and the next call passes all three and goes on to submit.
	 */
	private void setPostFujian() {
		for (int i = 0; i < fujianList.size(); i++) {
			fujian fuj = fujianList.get(i);
			if (TextUtils.isEmpty(fuj.ID)) {
				loadingDialog.setMsg(String.format("正在上传附件：%1$d/%2$d", i + 1,
						fujianList.size()));
				msgTaskfj = new MsgTaskfj();
				msgTaskfj.execute(gson.toJson(fuj), String.valueOf(i));
				return;
			}
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		// 填充出差日志信息
		String idd = "";
		try {
			// The yyyy-MM-dd prefix is ten characters. Anything the date field shows after it is
			// cut off, and a shorter text is sent whole.
			if (et_ccrq.getText().toString().length() > 10) {
				idd = et_ccrq.getText().toString().substring(0, 10);// 出差日期
			} else {
				idd = et_ccrq.getText().toString();// 出差日期
			}
			expeninfo.TravelDate = idd;
		} catch (Exception e) {
			e.printStackTrace();
			expeninfo.TravelDate = et_ccrq.getText().toString();
		}
		expeninfo.CCXL = et_ccxl.getText().toString();// 出差线路
		expeninfo.TravelPlace = et_ccdidian.getText().toString();// 出差地点
		expeninfo.WorkInfo = et_gznr.getText().toString();// 工作内容
		expeninfo.CCF = et_ccf.getText().toString(); // 出差费
		expeninfo.ZSF = et_zsf.getText().toString(); // 住宿费
		expeninfo.GLF = et_glf.getText().toString(); // 过路费
		expeninfo.DHF = et_dhf.getText().toString(); // 电话费
		expeninfo.BGF = et_bgf.getText().toString();
		expeninfo.CCBZ = et_ccbz.getText().toString(); // 出差补助
		expeninfo.YB = et_jyfy.getText().toString();
		expeninfo.CB = et_cbjy.getText().toString();
		expeninfo.TXRY = et_txry.getText().toString(); // 同行人员
		expeninfo.FYSM = et_fysm.getText().toString(); // 费用说明
		expeninfo.FYCDR = et_fycdr.getText().toString(); // 费用承担人
		expeninfo.FYCDBM = et_fycdbm.getText().toString(); // 费用承担部门

		UserInfo uif = gson.fromJson(
				CommonMethod_Share.getLogin_Resp(this), UserInfo.class);
		expeninfo.AddUser = uif.id; // 添加人ID
		// With no cost bearer picked in Choosespr or kept from the edited log, the logged-in user
		// stands as cost bearer.
		if(staffsprID.equals("")){
			expeninfo.FYCDRID = uif.id;
		}else{
			expeninfo.FYCDRID = staffsprID; // 费用承担人ID
		}
		// FJ becomes the comma-joined IDs of every attachment, uploaded and existing. IDs "a1" and
		// "b2" give "a1,b2", and no attachments give an empty string.
		List<String> fileIds = new ArrayList<String>();
		for(fujian fin : fujianList){
			fileIds.add(fin.ID);
		}
		expeninfo.FJ = TextUtils.join(",", fileIds); // 附件ids
		
		// The bounds check covers the case where the attendance list hasn't loaded or is empty.
		// AttendanceType then keeps whatever expeninfo already held.
		int cqqkPosition = mSpCqqk.getSelectedItemPosition();
		if (cqqkPosition >= 0 && cqqkPosition < configInfoList.size()) {
			expeninfo.AttendanceType = configInfoList.get(cqqkPosition).ConfigKey; // 出勤情况
		}
		// Only these two modes send anything. Any other mode fills expeninfo here but sends no
		// request.
		if (pd.equals("新建")) {
			Bcxjclrz();// 新建出差日志
		} else if (pd.equals("修改")) {
			Xgclrz();// 修改出差日志
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Request code 4 is the cost-bearer picker started from onClick.
		if (resultCode == -1 && requestCode == 4) {
			staffsprID = data.getStringExtra("staffsprid");
			staffsprName = data.getStringExtra("staffsprname");
			staffsprBM = data.getStringExtra("staffsprbm");
			et_fycdr.setText(staffsprName);
			et_fycdbm.setText(staffsprBM);
		}
	}

	/**
	 * Starts the picker on the date taken from the first ten characters of the field; gbdateLis
	 * writes the chosen day back in the same display form.
	 */
	private void showDateDialog() {
		Date shotDate = AAADateUtil.getShotDateFromStr(et_ccrq.getText().toString().substring(0, 10));
		dateAndTime.setTime(shotDate);
		new MyDataPickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, gbdateLis,
				dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DATE)).show();
	}

	DownLoadDialog downLoadingDialog;
	DownLoadTask dlt;

	/**
	 * params[0] is the file URL and params[1] the cache path. It returns the written file, or null
	 * on any exception, and reports progress as a whole percentage.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			OutputStream output = null;
			try {
				File cache = new File(params[1]);
				// A stale copy is removed and an empty file is created, so the target always
				// starts from zero bytes.
				if (cache.exists() && cache.isFile()) {
					cache.delete();
				}
				cache.createNewFile();
				// Backslashes become forward slashes, so "files\a.pdf" is requested as
				// "files/a.pdf".
				String urlPath = params[0].replace("\\", "/");
				HttpURLConnection conn = (HttpURLConnection) new URL(urlPath)
						.openConnection();
				InputStream input = conn.getInputStream();
				long resDataLengh = conn.getContentLength();
				output = new FileOutputStream(cache);
				byte[] tmp = new byte[4096];// 为了更加的快只读大块的东西 ，对于小文件来说影响不大
				long downloadSize = 0;
				int len = 0;
				while ((len = input.read(tmp)) != -1) {
					output.write(tmp, 0, len);
					downloadSize += len;
					// The percentage is bytes read over Content-Length, so 2048 of 8192 bytes
					// reports 25.
					publishProgress((int) ((float) downloadSize / resDataLengh * 100));
				}
				output.flush();
				return cache;
			} catch (Exception e) {
				// The partial file is removed, so the next tap sees no cached copy and downloads
				// again.
				new File(params[1]).delete();
			} finally {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(File result) {
			downLoadingDialog.dismiss();
			// Null means the transfer threw. An empty result means the server sent no bytes. Only
			// a non-empty file is opened.
			if (result == null) {
				ShowDialog.showAlert(Fybx_ccrz_xq.this, "访问超时！请重试！");
				return;
			}
			if (result.length()==0) {
				ShowDialog.showAlert(Fybx_ccrz_xq.this, "文件下载失败，请重试！");
				return;
			}
			CommonMethod_1.openFile(result,Fybx_ccrz_xq.this);
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			try {
				downLoadingDialog.setTv("正在下载...\t\t" + progress[0] + "%");
				downLoadingDialog.setProValue(progress[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				downLoadingDialog = new DownLoadDialog(Fybx_ccrz_xq.this,"正在下载...\t\t0%");
				downLoadingDialog.setCancelable(true);
				// Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead
				// of onPostExecute, so nothing is opened.
				downLoadingDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						try {
							dlt.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				downLoadingDialog.setCanceledOnTouchOutside(false);
				downLoadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads one attachment per run. On success the server's message is taken as the new ID and
	 * stored at the same index, and setPostFujian is called to go on with the chain. A null or
	 * failed response closes the loading dialog and ends the save.
	 */
	class MsgTaskfj extends AsyncTask<String, Integer, MessageResponse> {

		private int index;
		private fujian fujian;

		public MsgTaskfj() {
		}

		@Override
		protected MessageResponse doInBackground(String... params) {
			// The entry comes in as JSON with its list index as a string, since the task's
			// parameters are all Strings.
			index = Integer.valueOf(params[1]);
			fujian = GsonUtil.GsonToBean(params[0], fujian.class);
			List<fujian> listZip = new ArrayList<fujian>();
			fujian.File = CommonClass.getBest64(myActivity, fujian.File);
			listZip.add(fujian);
			MessageRequest mr = new MessageRequest("expenses/expenses.asmx/Upload");
			mr.add("Files", GsonUtil.GsonString(listZip));
			// The uploader's ID (FQRID) is sent with the file list, which here always has exactly
			// one element.
			mr.add("FQRID", CommonMethod_Share.getUserId(Fybx_ccrz_xq.this).toString());
			try {
				return MyHttpReq.GetReturnMsg(mr, Fybx_ccrz_xq.this);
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
				if (result == null) {
					loadingDialog.dismiss();
					ShowDialog.showAlert(Fybx_ccrz_xq.this, "访问超时！请重试！");
				}else{
					if (result.success.equals("true")) {
						fujian.ID = result.message;
						fujianList.set(index, fujian);
						setPostFujian();
					}else{
						loadingDialog.dismiss();
						ShowDialog.showAlert(Fybx_ccrz_xq.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	MsgTaskfj msgTaskfj;

	MTsdaks mTsdaks;

	/**
	 * The index field decides what success means. Zero or more is the adapter row of a deleted
	 * attachment. A negative value is a record submit that closes the screen.
	 */
	class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private int index = -1;
		LoadingDialog progressDialog = null;

		public MTsdaks(int index) {
			this.index = index;
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Fybx_ccrz_xq.this);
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
				if (result == null) {
					ShowDialog.showAlert(Fybx_ccrz_xq.this, "访问超时！请重试！");
				}else if(result.success.equals("true")){
					if(this.index>=0){
						ShowDialog.showToast(Fybx_ccrz_xq.this, "附件删除成功!");
						adapter_fujian.removeData(index);
						// Marks the result OK right away, so the caller sees the change even if
						// the user leaves without saving.
						setResult(-1);
					}else{
						final MyAlertDialog mad = new MyAlertDialog(Fybx_ccrz_xq.this);
						mad.setMessage("提交成功");
						mad.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								mad.dismiss();
								// RESULT_OK is set before finish(), so the calling screen learns
								// the log was submitted.
								setResult(-1);
								Fybx_ccrz_xq.this.finish();
							}
						});
						mad.show();
					}
				}else{
					ShowDialog.showAlert(Fybx_ccrz_xq.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(myActivity);
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						mTsdaks.cancel(true);
					}
				});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	GetServertime getServertime;

	/**
	 * Fills the trip date from the server clock. It runs after initData, so on success it replaces
	 * the date initData showed for a loaded record.
	 */
	class GetServertime extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		LoadingDialog progressDialog = null;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Fybx_ccrz_xq.this);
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
				if (result == null) {
					ShowDialog.showAlert(Fybx_ccrz_xq.this, "访问超时！请重试！");
				}else if(result.success.equals("true")){
					serverTime = result.message;
					// Only the text before the first space is kept as the date; any time part
					// after it is dropped.
					String[] strings = serverTime.split(" ");
					noWeekServerTime = strings[0];
					// The caller's "cctime" wins over the server date when it is non-empty.
					if(TextUtils.isEmpty(cctime)){
						et_ccrq.setText(AAADateUtil.getWeekTime(noWeekServerTime));
					}else{
						et_ccrq.setText(AAADateUtil.getWeekTime(cctime));
					}
					
				}else{
					ShowDialog.showAlert(Fybx_ccrz_xq.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(myActivity);
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						getServertime.cancel(true);
					}
				});
				progressDialog.setMsg("正在登录...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formats to the ten-character yyyy-MM-dd form, which matches the prefix setPostFujian and
	 * showDateDialog cut from the field.
	 */
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dateString = fmtDateAndTime.format(dateAndTime.getTime());
			et_ccrq.setText(AAADateUtil.getWeekTime(dateString));
		}
	};
	
	/**
	 * Empty until the attendance list loads. Indexes match spinner positions, and setPostFujian
	 * reads ConfigKey from the selected index.
	 */
	private List<ConfigInfo> configInfoList = new ArrayList<ConfigInfo>();
	private ArrayAdapter arrayAdapter;
	//获取考勤下拉列表
	private void getAttendanceTypeList(){
		MessageRequest mr = new MessageRequest("expenses/expenses.asmx/GetAttendanceTypeList");
		new MyAsyncTask(myActivity, true){
			@Override
			protected void onSuccess(String result) {
				configInfoList = GsonUtil.GsonToList(result, ConfigInfo.class);
				List<String> valueList = new ArrayList<String>();
				for(ConfigInfo configInfo : configInfoList){
					valueList.add(configInfo.ConfigValue);
				}
				arrayAdapter = new ArrayAdapter(myActivity, android.R.layout.simple_spinner_item, valueList);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpCqqk.setAdapter(arrayAdapter);
				// The saved ConfigKey picks the entry. With no match, the first entry is selected.
				int selectIndex = -1;
				// There is no break, so if several keys match, the last match is chosen.
				for (int i = 0; i < configInfoList.size(); i++) {
					if (configInfoList.get(i).ConfigKey.equals(expeninfo.AttendanceType)) {
						selectIndex = i;
					}
				}
				if(selectIndex>=0){
					mSpCqqk.setSelection(selectIndex);
				}else{
					mSpCqqk.setSelection(0);
				}
			}
			@Override
			protected void onError() {
			}
		}.execute(mr);
	}
}
