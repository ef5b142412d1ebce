/*
 * Runs the app's home screen as four bottom tabs. Tab 0 shows dashboard counters and three rolling
 * message strips for the selected outlet. Tabs 1 to 3 each rebuild one shared GridView from the
 * module tags of the current role. In onCreate the outlet request (RoleWdInfo) runs first, and its
 * success starts the dashboard request (OAHomeInfo). onCreate also starts a to-do count request
 * (XtReq), which redraws tab 3, and loads the contact list from a cache file or the server into
 * static lists. Grid taps are dispatched by the title stored at the tapped index, so the four tile
 * lists must stay index-aligned.
 */
package com.ixvoro.lvyeyuan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.contacts.CharacterParser;
import com.ixvoro.lvyeyuan.contacts.ContactsActivity;
import com.ixvoro.lvyeyuan.contacts.PinyinComparator;
import com.ixvoro.lvyeyuan.contacts.SortModle;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.HomeInfoMessage;
import com.ixvoro.lvyeyuan.message.HomeInfoSendSms;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.OAHomePageInfo;
import com.ixvoro.lvyeyuan.message.RoleWangDianInfo;
import com.ixvoro.lvyeyuan.message.TjcykhInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.UserModuleRight;
import com.ixvoro.lvyeyuan.message.XtspInfo;
import com.ixvoro.lvyeyuan.util.CeShiOaLoginDialog;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.ImageLoader;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.view.DataSetAdapter;
import com.ixvoro.lvyeyuan.view.VerticalRollingGreenTextView;
import com.ixvoro.lvyeyuan.view.VerticalRollingTextView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Extends ActivityBase, from which the myActivity reference passed to the shared preference
 * helpers is inherited, since Main never declares it.
 */
public class Main extends ActivityBase {
	TextView title;
	private ImageView iv_img, iv_sy, iv_bigdata, iv_k3, iv_normaloffice;
	/**
	 * Value labels that OAHomeInfo fills with dashboard counts, or with "暂无数据" when a count comes
	 * back empty.
	 */
	private TextView tv_nhs, tv_qflj, tv_jrqf, tv_lsss, tv_cksm, tv_wdsm,
			tv_zzmj, tv_jrsm;
	/**
	 * Caption labels beside the value labels; initLayout only makes their paint fake-bold and
	 * never changes their text.
	 */
	private TextView tv_blacknhs, tv_blackqflj, tv_blackjrqf, tv_blacklsss,
			tv_blackcksm, tv_blackwdsm, tv_blackzzmj, tv_blackjrsm;
	/**
	 * Paints taken from the eight caption labels so that fake-bold can be switched on for each of
	 * them.
	 */
	private TextPaint tp1, tp2, tp3, tp4, tp5, tp6, tp7, tp8;
	TextView tv_zf;
	private Button btn_left, btn_right;
	TextView tv_info, tv_sy, tv_bigdata, tv_k3, tv_normaloffice;
	private LinearLayout ll_shouye, ll_bigdata, ll_k3, ll_normaloffice,
			ll_shouyeview;
	GridView gv_kqgl;
	private RelativeLayout rl_sp, rl_ddview, rl_newmsg, rl_msgview,rl_spview;
	private VerticalRollingTextView vtv_msg, vtv_dd;
	private VerticalRollingGreenTextView vtv_sp;
	/**
	 * Task references are kept in fields because each progress dialog's cancel listener calls
	 * cancel on whichever instance the field holds at that moment.
	 */
	OAHomeInfo oAHomeInfo;
	MTgzlist mTgzlist;
	RoleWdInfo roleWdInfo;
	/**
	 * Outlet id sent as WangDianID with every dashboard request. It is empty when the server
	 * returns no outlets, restored from preference "QHWD" when one was saved, or else set to the
	 * first outlet's FItemID.
	 */
	private String roleWDid = "";

	/**
	 * Static, so it outlives this activity; each contact load clears it and refills it in server
	 * order, before the local copy is sorted.
	 */
	public static List<SortModle> allTxlList = new ArrayList<SortModle>();// 全局通讯录信息
	/**
	 * Holds one FMobilePhone per entry of allTxlList, in the same order, so an index into one list
	 * matches the other.
	 */
	public static List<String> allTxlPhoneList = new ArrayList<String>();// 全局通讯录手机号
	private CharacterParser characterParser;
	/**
	 * Working contact list; filledData sets its sort letters, and it is sorted by pinyinComparator
	 * only after the static and saved copies are made.
	 */
	private List<SortModle> SourceDateList = new ArrayList<SortModle>();
	private PinyinComparator pinyinComparator;
	Gson gson;
	/**
	 * Value of preference "IF_TO_XFC"; while it is empty the overlay-permission prompt still has
	 * to be shown once.
	 */
	private String ifToXfc = "";
	/**
	 * dhImgList and dhTextList hold the four bottom-tab icons and labels in tab order, so index i
	 * here is tab number i in the tag field.
	 */
	private List<ImageView> dhImgList = new ArrayList<ImageView>();
	private List<TextView> dhTextList = new ArrayList<TextView>();
	private List<Integer> dhColorGreenList = new ArrayList<Integer>();
	private List<Integer> dhColorList = new ArrayList<Integer>();
	/**
	 * onResume reads this value to refresh the approval to-do count only while tab 3 is showing.
	 */
	private int tag = 0;// 当前选中的底部导航：0首页，1芸保营销，2K3集成，3日常办公
	/**
	 * Shared by MTgzlist, OAHomeInfo and RoleWdInfo. Each task rebinds the cancel listener in
	 * onPreExecute, so cancelling the dialog cancels the task that showed it most recently.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Holds the outlets for the current role; its size decides whether the left title button opens
	 * the picker or shows a toast.
	 */
	private List<RoleWangDianInfo> roleWdList = new ArrayList<RoleWangDianInfo>();// 网点
	/**
	 * Starts empty; the popup adapter is built over this list, and RoleWdInfo replaces its
	 * contents through resetData once outlets arrive.
	 */
	private List<RoleWangDianInfo> roleWdList1 = new ArrayList<RoleWangDianInfo>();// 网点弹窗适配器初始数据
	private List<HomeInfoSendSms> newMsgList = new ArrayList<HomeInfoSendSms>();// 最新群发短信
	private List<HomeInfoMessage> spList = new ArrayList<HomeInfoMessage>();// 审批消息
	private List<HomeInfoMessage> ddList = new ArrayList<HomeInfoMessage>();// 订单消息
	private AAComAdapter<RoleWangDianInfo> popWdAdapter; // 网点信息适配器
	private List<String> newMsgTitleList = new ArrayList<String>();// 最新信息标题
	private List<String> spTitleList = new ArrayList<String>();// 审批消息标题
	private List<String> ddTitleList = new ArrayList<String>();// 订单消息标题
	/**
	 * Two-character outlet label read from preference "QHWDSAVENAME" and shown on the left title
	 * button.
	 */
	private String saveWdName = "";// 存储的网点名字

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature must come before setContentView and setFeatureInt after it,
		// otherwise the window refuses the custom title feature.
		setContentView(R.layout.main_act);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		title.setText("青禾移动办公系统");

		CommonMethod_1.initMainWithoutTitle(this);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("首页");
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);

		// Starts enabled; RoleWdInfo disables it later if the server reports no outlets.
		btn_left.setEnabled(true);
		btn_right.setText("设置");

		btn_left.setOnClickListener(onClick);
		btn_right.setOnClickListener(onClick);
		// The two drawable lists are cleared and filled in tab order 0 to 3 (home, marketing,
		// integration, office). onClick indexes them with the same i it uses for dhImgList.
		dhColorGreenList.clear();
		dhColorList.clear();
		dhColorGreenList.add(R.drawable.lyy_shouye_shouyexz);
		dhColorGreenList.add(R.drawable.lyy_shouye_yxxz);
		dhColorGreenList.add(R.drawable.lyy_shouye_k3xz);
		dhColorGreenList.add(R.drawable.lyy_shouye_bgxz);

		dhColorList.add(R.drawable.lyy_shouye_shouyedefault);
		dhColorList.add(R.drawable.lyy_shouye_yxdefault);
		dhColorList.add(R.drawable.lyy_shouye_k3default);
		dhColorList.add(R.drawable.lyy_shouye_bgdefault);

		// Created before initGetTxl, because a cache hit calls filledData and sorts the list
		// synchronously within onCreate.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// 百度推送
		initBaiduPush();
		// Must run before initLayout and before any task starts: initLayout parses JSON with gson,
		// and the tasks' onPreExecute uses progressDialog.
		initVariable();
		// Must run before initGetRoleWdList, because RoleWdInfo's result calls resetData on
		// popWdAdapter, which initLayout creates.
		initLayout();
		// 获取网点
		initGetRoleWdList();
		// 获取协同审批待办数量
		initData();
		// initCheckPermission writes "true" under this key, so the permission prompt appears only
		// on the first launch that finds the key empty.
		ifToXfc = CommonMethod_Share.getFrShare(this, "IF_TO_XFC");
		if (TextUtils.isEmpty(ifToXfc)) {
			initCheckPermission();
		}

		// 获取通讯录
		initGetTxl();

		// 判断密码强度
		initYzpwd();

		// Asks the server for two configuration entries by key, passing null as the third
		// argument.
		MyHttpReq.getConfigValue(myActivity, "InputCostWarning", null);

		MyHttpReq.getConfigValue(myActivity, "InputCostEnableLocation", null);

	}

	/**
	 * titlesList, imagesList, imagesList2 and hongdian are parallel lists: every tile adds exactly
	 * one entry to each. The grid listener reads the title at the tapped position, so the four
	 * lists must stay index-aligned.
	 */
	List<String> titlesList = new ArrayList<String>();
	List<Integer> imagesList = new ArrayList<Integer>();
	List<String> imagesList2 = new ArrayList<String>();
	/**
	 * Per-tile badge drawable, or null when the tile shows no badge; imagesList2 holds the
	 * matching badge text.
	 */
	List<Integer> hongdian = new ArrayList<Integer>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1 with result 1, all tile lists are cleared, the approval count is reset to
		// "0" and the views are rebound. If xtspInfo is still null, the assignment throws, the
		// exception is caught, and initLayout is skipped.
		if (requestCode == 1 && resultCode == 1) {
			try {
				titlesList.clear();
				imagesList.clear();
				hongdian.clear();
				imagesList2.clear();
				xtspInfo.SP = "0";
				initLayout();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Codes 1111, 1112 and 1113 are the ones initCshSp uses when opening an approval item, so
		// returning with RESULT_OK from any of them reloads the dashboard for the current outlet.
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
			initGetShouYeData();
		}
		if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
			initGetShouYeData();
		}
		if (requestCode == 1113 && resultCode == Activity.RESULT_OK) {
			initGetShouYeData();
		}
	}

	private void initBaiduPush() {
		// Registers with the push service using the API key string resource.
		PushManager.startWork(getApplicationContext(),
				0,
				getResources().getString(R.string.baidu_api_key));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held Back key (repeat count 0) opens the exit dialog;
		// auto-repeats open nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {// 得到连按次数
				final MyAlertDialog mad1 = new MyAlertDialog(Main.this);
				mad1.setTitle("退出");
				mad1.setMessage("确定退出程序吗？");
				mad1.setPositiveButton("确 定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mad1.dismiss();
						// Confirming asks ScreenManager to finish its tracked activities except
						// one; cancelling only closes the dialog.
						ScreenManager.getScreenManager()
								.popAllActivityExceptOne();
					}
				});
				mad1.setNegativeButton("取 消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mad1.dismiss();
					}
				});
				mad1.show();
			}
		}
		// Returns false for every key, including Back after showing the dialog.
		return false;
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		// Both objects live for the whole activity and are reused by every later request.
		gson = new Gson();
		progressDialog = new LoadingDialog(Main.this);
	}

	/**
	 * 获取网点
	 */
	private void initGetRoleWdList() {
		// Fetches the outlets for the current account, user and role; RoleWdInfo then stores them
		// and starts the dashboard request.
		MessageRequest MR_getRoleWdList = new MessageRequest(
				"Staff/Staff.asmx/GetStaffManageCus");
		MR_getRoleWdList.add("AccountID",
				CommonMethod_Share.getAccountId(Main.this));
		MR_getRoleWdList.add("UserID",
				CommonMethod_Share.getUserId(Main.this));
		MR_getRoleWdList.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
		// A new task each call, because an AsyncTask can only be executed once.
		roleWdInfo = new RoleWdInfo();
		roleWdInfo.execute(MR_getRoleWdList);
	}

	/**
	 * 获取协同审批待办数量
	 */
	private void initData() {
		// Asks for the approval to-do count; XtReq stores it in xtspInfo and rebuilds the tab 3
		// tiles so the badge matches.
		MessageRequest mrGetDate = new MessageRequest("coordination/coordination.asmx/toDoCount");
		mrGetDate.add("UserID", CommonMethod_Share.getUserId(Main.this));
		XtReq MT = new XtReq();
		MT.execute(mrGetDate);
	}

	/**
	 * 获取通讯录
	 */
	private void initGetTxl() {
		// readCashe returns "" when the file is missing or unreadable, so any read failure falls
		// back to a server request.
		String conFromCashe = readCashe();
		if ("".equals(conFromCashe)) {
			initCshTxl();
		} else {
			// The cached JSON is parsed into SortModle items, and filledData writes each item's
			// sort letter in place and returns the same list.
			SourceDateList = filledData(gson.fromJson(conFromCashe,
					new TypeToken<List<SortModle>>() {
					}.getType()));
			List<String> txlPhoneList = new ArrayList<String>();
			for (int i = 0; i < SourceDateList.size(); i++) {
				txlPhoneList.add(SourceDateList.get(i).FMobilePhone);
			}
			// Saves the contact list and the phone list as JSON under "TBTXL" and "TBTXL_PHONE".
			CommonMethod_Share.setToShare(Main.this, "TBTXL",
					GsonUtil.GsonString(SourceDateList));
			CommonMethod_Share.setToShare(Main.this, "TBTXL_PHONE",
					GsonUtil.GsonString(txlPhoneList));
			// The static lists are cleared before being refilled, so loading twice does not
			// duplicate entries.
			allTxlList.clear();
			allTxlPhoneList.clear();
			allTxlList.addAll(SourceDateList);

			// The copies and saved JSON above are made before the sort below, so they keep the
			// server's order while only SourceDateList ends up in pinyin order.
			for (int i = 0; i < SourceDateList.size(); i++) {
				allTxlPhoneList.add(SourceDateList.get(i).FMobilePhone);
			}
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
		}

	}

	/**
	 * 判断密码强度
	 */
	private void initYzpwd() {
		// Checks only when a login password is stored under "Login_Pwd_WJM"; an empty value skips
		// the strength check.
		if (!TextUtils.isEmpty(CommonMethod_Share.getFrShare(this,
				"Login_Pwd_WJM"))) {
			String pwdQd = CommonClass.checkPassword(CommonMethod_Share
					.getFrShare(this, "Login_Pwd_WJM"));
			// Only a "弱" result from checkPassword opens the prompt; any other result shows
			// nothing.
			if ("弱".equals(pwdQd)) {
				final MyAlertDialog md = new MyAlertDialog(Main.this);
				md.setPositiveButton("去修改", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						md.dismiss();
						// Opens PwdSetting with the "flag" and "sy" extras and request code 1002.
						Intent intent = new Intent(Main.this,
								PwdSetting.class);
						intent.putExtra("flag", "修改密码");
						intent.putExtra("sy", "首页");
						startActivityForResult(intent, 1002);
					}
				});
				md.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						md.dismiss();
					}
				});
				md.setMessage("当前密码强度较弱，请修改密码");
				md.show();
			}
		}
	}

	/**
	 * 获取首页（最新、审批、订单）数据
	 */
	private void initGetShouYeData() {
		// Loads the dashboard counters, image and message lists for the current account, user,
		// role and outlet.
		MessageRequest MR_initGetShowDayData = new MessageRequest(
				"Staff/Staff.asmx/GetIndexPageInfo");
		MR_initGetShowDayData.add("AccountID",
				CommonMethod_Share.getAccountId(Main.this));
		MR_initGetShowDayData.add("UserID",
				CommonMethod_Share.getUserId(Main.this));
		MR_initGetShowDayData.add("RoleID",
				CommonMethod_Share.getUserRole(myActivity).RoleID);
		// roleWDid may be empty here when the role has no outlets.
		MR_initGetShowDayData.add("WangDianID", roleWDid);

		// Replaces the field so that the dialog's cancel listener targets this run.
		oAHomeInfo = new OAHomeInfo();
		oAHomeInfo.execute(MR_initGetShowDayData);
	}

	/**
	 * 为通讯录数据设置排序首字母
	 */
	private List<SortModle> filledData(List<SortModle> sortModleList) {
		// Precondition: getSelling must return a non-empty string for every FName, since
		// substring(0, 1) needs at least one character.
		for (int i = 0; i < sortModleList.size(); i++) {
			SortModle sortModle = sortModleList.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(sortModle.FName);
			// For example, if getSelling returns "zhangsan", sortString is "Z" and matches [A-Z];
			// if it returns "3abc", sortString is "3" and the item gets "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModle.setSortLetters(sortString.toUpperCase());
			} else {
				sortModle.setSortLetters("#");
			}
		}
		return sortModleList;
	}

	/**
	 * 获取缓存
	 */
	private String readCashe() {
		// Uses the same cache path as save2Cashe, so the two methods share one file.
		String cashePath = this.getCacheDir().getAbsolutePath()
				+ "/contacts.data";
		StringBuffer sbUserListBuffer = new StringBuffer();
		FileInputStream fileInputStreamUserList = null;
		BufferedReader bufferedReaderUserList = null;
		try {
			fileInputStreamUserList = new FileInputStream(cashePath);
			bufferedReaderUserList = new BufferedReader(new InputStreamReader(
					fileInputStreamUserList, "UTF-8"));
			String sUserListLineStr;
			// Lines are joined without separators; JSON written by save2Cashe reads back the same.
			while ((sUserListLineStr = bufferedReaderUserList.readLine()) != null) {
				sbUserListBuffer.append(sUserListLineStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != bufferedReaderUserList
						&& null != fileInputStreamUserList) {
					bufferedReaderUserList.close();
					fileInputStreamUserList.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sbUserListBuffer.toString();
	}

	/**
	 * 保存缓存
	 */
	private void save2Cashe(String response_xtlxr) {

		// Writes the raw server JSON so that the next launch can skip the network request.
		String cashePath = this.getCacheDir().getAbsolutePath()
				+ "/contacts.data";
		File file_cashe = new File(cashePath);
		// The old file is deleted first. If the write then fails, no cache is left, and the next
		// launch loads from the server again.
		if (file_cashe.exists()) {
			file_cashe.delete();
		}
		try {
			// 打开文件的输出流

			FileOutputStream out;
			out = new FileOutputStream(cashePath);
			// getBytes uses the platform default charset, which is UTF-8 on Android, the same
			// charset readCashe decodes with.
			out.write(response_xtlxr.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化通讯录
	 */
	private void initCshTxl() {
		// Requests the contact list for the current user with an empty SearchName; MTcykh caches
		// and processes the result.
		MessageRequest MR_initCshTxl = new MessageRequest(
				"Staff/Staff.asmx/GetTxlList");
		MR_initCshTxl.add("SearchName", "");
		MR_initCshTxl.add("UserId", CommonMethod_Share.getUserId(Main.this));

		MTcykh MT = new MTcykh();
		MT.execute(MR_initCshTxl);

	}

	/**
	 * 检查权限
	 */
	private void initCheckPermission() {
		// The flag is written before the check, so declining or failing the check still keeps the
		// prompt from showing again.
		CommonMethod_Share.setToShare(this, "IF_TO_XFC", "true");// 标识
		getPackageManager();
		try {
			// If the check throws, the exception is caught below and no prompt is shown.
			boolean permission = CommonClass.checkAlertWindowsPermission(this);
			if (permission == false) {
				final MyAlertDialog md = new MyAlertDialog(Main.this);
				md.setMessage("设置权限，在设置权限界面设置锁屏显示、显示悬浮窗两项权限");
				// The positive button is labelled "暂不设置" and only dismisses; the negative button,
				// "去设置", opens settings.
				md.setPositiveButton("暂不设置", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						md.dismiss();
					}
				});
				md.setNegativeButton("去设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// On API 9 and later this opens the app's details page in system settings,
						// using a package: Uri. At API 8 and below it opens the older
						// InstalledAppDetails screen, passing the package name as an extra.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(),
									null);
							intent.setData(uri);
						} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
							intent.setAction(Intent.ACTION_VIEW);
							intent.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
							intent.putExtra(
									"com.android.settings.ApplicationPkgName",
									getPackageName());
						}
						startActivity(intent);
						md.dismiss();
					}
				});
				md.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化最新信息滚动
	 */
	private void initCshnewMsg() {
		// Rebuilds the strip's text list from newMsgList on every refresh, so titles never pile up
		// across reloads.
		newMsgTitleList.clear();
		for (int i = 0; i < newMsgList.size(); i++) {
			// For example, sender "王" with 12 recipients and content "X" gives "发送人：王
			// 接收人数：12人" followed by a newline and "X".
			newMsgTitleList.add("发送人："
					+ newMsgList.get(i).SendUserName
					+ "       接收人数："
					+ newMsgList.get(i).SendToUserCount
					+ "人\n"
					+ newMsgList.get(i).MsgContent);
		}

		DataSetAdapter<String> myDateSetAdapter = new DataSetAdapter<String>(
				newMsgTitleList) {
			@Override
			protected String text(String item) {
				return item;
			}
		};
		// A fresh adapter is built over the rebuilt title list each time OAHomeInfo returns
		// messages.
		vtv_msg.setDataSetAdapter(myDateSetAdapter);

		vtv_msg.setOnItemClickListener(new VerticalRollingTextView.OnTextItemClickListener() {

			@Override
			public void onTextItemClick(VerticalRollingTextView view, int index) {
				// Only roles "2" and "6" can act on a tapped message; for other roles the tap just
				// hides tv_zf.
				String RoleID = CommonMethod_Share.getUserRole(myActivity).RoleID;
				if ("2".equals(RoleID) || "6".equals(RoleID)) {
					tv_zf.setVisibility(View.VISIBLE);
					if (roleWdList.size() > 0) {
						// An outlet list that is present but a selected id of "0" blocks
						// forwarding, and the user is asked to pick an outlet first.
						if ("0".equals(roleWDid)) {
							ShowDialog.showToast(Main.this, "请在网点切换中选择一个网点！");
						} else {
							// Takes the first space-delimited token of the trimmed content and
							// drops its first 9 characters. For "ABCDEFGHIhello world" the token
							// is "ABCDEFGHIhello" and the text sent is "hello"; the token needs at
							// least 9 characters.
							String content = newMsgList.get(index).MsgContent
									.trim().split(" ")[0];
							String sendSmsContent = content.substring(9);
							Intent intent = new Intent(Main.this,
									QfMsgActivity.class);
							intent.putExtra("msgContent", sendSmsContent);
							intent.putExtra("wdID", roleWDid);
							intent.putExtra("tag", "群发短信");
							startActivityForResult(intent, 2222);
						}

					} else {
						ShowDialog.showToast(Main.this, "请在网点管理中添加网点！");
					}

				} else {
					tv_zf.setVisibility(View.GONE);
				}
			}
		});
		// Starts rolling now; onPause and onResume stop and restart it afterwards.
		vtv_msg.run();

	}

	/**
	 * 初始化订单滚动
	 */
	private void initCshDd() {
		// Same pattern as the message strip: the titles are rebuilt from ddList and a fresh
		// adapter is set.
		ddTitleList.clear();
		for (int i = 0; i < ddList.size(); i++) {
			ddTitleList.add(ddList.get(i).MsgContent);
		}

		DataSetAdapter<String> myDateSetAdapter = new DataSetAdapter<String>(
				ddTitleList) {
			@Override
			protected String text(String item) {
				return item;
			}
		};
		vtv_dd.setDataSetAdapter(myDateSetAdapter);

		vtv_dd.setOnItemClickListener(new VerticalRollingTextView.OnTextItemClickListener() {

			@Override
			public void onTextItemClick(VerticalRollingTextView view, int index) {

				String RoleID = CommonMethod_Share.getUserRole(myActivity).RoleID;
				// Role "3" ignores order taps; every other role opens Ddck.
				if ("3".equals(RoleID)) {
					return;
				} else {
					Intent intent = new Intent(Main.this, Ddck.class);
					startActivity(intent);
				}
			}
		});
		vtv_dd.run();

	}

	/**
	 * 初始化审批滚动
	 */
	private void initCshSp() {
		// Same pattern again, with approval messages from spList.
		spTitleList.clear();
		for (int i = 0; i < spList.size(); i++) {
			spTitleList.add(spList.get(i).MsgContent);
		}

		DataSetAdapter<String> myDateSetAdapter = new DataSetAdapter<String>(
				spTitleList) {
			@Override
			protected String text(String item) {
				return item;
			}
		};
		vtv_sp.setDataSetAdapter(myDateSetAdapter);

		vtv_sp.setOnItemClickListener(new VerticalRollingGreenTextView.OnGreenTextItemClickListener() {
			@Override
			public void onGreenTextItemClick(VerticalRollingGreenTextView view,
					int index) {
				// InfoID is read as slash-separated parts "sp/<kind>/<number>".
				String str = spList.get(index).InfoID;
				String[] itemList = str.split("/");
				// Fewer than three parts, or a first part other than "sp", opens nothing; any
				// parts after the third are ignored.
				if (itemList.length > 0) {
					if (itemList.length >= 3) {
						if (!itemList[0].equals("") && itemList[0].equals("sp")) {
							// For example, "sp/1/A100" opens Sp with Number "A100" under request
							// 1111, whose OK result reloads the dashboard.
							if (itemList[1].equals("1")) {
								Intent intent = new Intent(Main.this,
										Sp.class);
								intent.putExtra("Number", itemList[2]);
								startActivityForResult(intent, 1111);
							}
							// For example, "sp/2/A100" opens Knowledge with Title "签收" under
							// request 1112; kind 3 uses Title "审批记录" and request 1113.
							if (itemList[1].equals("2")) {
								Intent intent = new Intent(Main.this,
										Knowledge.class);
								intent.putExtra("Number", itemList[2]);
								intent.putExtra("Title", "签收");
								startActivityForResult(intent, 1112);
							}
							if (itemList[1].equals("3")) {
								Intent intent = new Intent(Main.this,
										Knowledge.class);
								intent.putExtra("Number", itemList[2]);
								intent.putExtra("Title", "审批记录");
								startActivityForResult(intent, 1113);
							}

						}
					}
				}

			}
		});

		vtv_sp.run();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the office tab is showing, the to-do count is refreshed on every return so the
		// approval badge stays current.
		if (tag == 3) {
			initData();
		}

		// Only strips that were filled have an adapter set, so the size checks keep run from being
		// called on an empty strip.
		if (newMsgList.size() > 0)
			vtv_msg.run();
		if (spList.size() > 0)
			vtv_sp.run();
		if (ddList.size() > 0)
			vtv_dd.run();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the same size checks decide which strips to stop.
		if (newMsgList.size() > 0)
			vtv_msg.stop();
		if (spList.size() > 0)
			vtv_sp.stop();
		if (ddList.size() > 0)
			vtv_dd.stop();
	}

	@SuppressLint("CutPasteId")
	private void initLayout() {
        // Looks up every view again on each call; onActivityResult calls this method a second time
        // to rebind the home screen.
        gv_kqgl = (GridView) findViewById(R.id.gv_kqgl);
		tv_info = (TextView) findViewById(R.id.tv_info);
		ll_shouye = (LinearLayout) findViewById(R.id.fram1);
		ll_bigdata = (LinearLayout) findViewById(R.id.fram2);
		ll_k3 = (LinearLayout) findViewById(R.id.fram3);
		ll_normaloffice = (LinearLayout) findViewById(R.id.fram4);

		tv_sy = (TextView) findViewById(R.id.menu_tv1);
		tv_bigdata = (TextView) findViewById(R.id.menu_tv2);
		tv_k3 = (TextView) findViewById(R.id.menu_tv3);
		tv_normaloffice = (TextView) findViewById(R.id.menu_tv4);

		iv_sy = (ImageView) findViewById(R.id.img1);
		iv_bigdata = (ImageView) findViewById(R.id.img2);
		iv_k3 = (ImageView) findViewById(R.id.img3);
		iv_normaloffice = (ImageView) findViewById(R.id.img4);

		ll_shouyeview = (LinearLayout) findViewById(R.id.ll_main_shouye);

		iv_img = (ImageView) findViewById(R.id.iv_shouye_img);

		tv_blacknhs = (TextView) findViewById(R.id.tv_main_blacknhs);
		tv_blackzzmj = (TextView) findViewById(R.id.tv_main_blackzzmj);
		tv_blackqflj = (TextView) findViewById(R.id.tv_main_blackqflj);
		tv_blackjrqf = (TextView) findViewById(R.id.tv_main_blackjrqf);
		tv_blacklsss = (TextView) findViewById(R.id.tv_main_blacklsss);
		tv_blackcksm = (TextView) findViewById(R.id.tv_main_blackcksm);
		tv_blackwdsm = (TextView) findViewById(R.id.tv_main_blackwdsm);
		tv_blackjrsm = (TextView) findViewById(R.id.tv_main_blackjrsm);

		tv_nhs = (TextView) findViewById(R.id.tv_main_nhs);
		tv_zzmj = (TextView) findViewById(R.id.tv_main_zzmj);
		tv_qflj = (TextView) findViewById(R.id.tv_main_msglj);
		tv_jrqf = (TextView) findViewById(R.id.tv_main_todayqf);
		tv_lsss = (TextView) findViewById(R.id.tv_main_lss);
		tv_cksm = (TextView) findViewById(R.id.tv_main_cksm);
		tv_wdsm = (TextView) findViewById(R.id.tv_main_wdsm);
		tv_jrsm = (TextView) findViewById(R.id.tv_main_jrsm);

		rl_newmsg = (RelativeLayout) findViewById(R.id.rl_frag1_msg1);
		rl_msgview = (RelativeLayout) findViewById(R.id.rl_frag1_msg);
		tv_zf = (TextView) findViewById(R.id.tv_main_zf);
		vtv_msg = (VerticalRollingTextView) findViewById(R.id.vtv_frag1_msg);

		rl_sp = (RelativeLayout) findViewById(R.id.rl_frag1_sp1);
		rl_spview = (RelativeLayout) findViewById(R.id.rl_frag1_sp);
		vtv_sp = (VerticalRollingGreenTextView) findViewById(R.id.vtv_frag1_sp);

		rl_ddview = (RelativeLayout) findViewById(R.id.rl_frag1_dd);
		vtv_dd = (VerticalRollingTextView) findViewById(R.id.vtv_frag1_dd);

		// The home panel starts visible and the shared grid starts hidden, matching tag 0.
		ll_shouyeview.setVisibility(View.VISIBLE);
        gv_kqgl.setVisibility(View.GONE);

		// Makes the eight caption labels fake-bold through their paints instead of through a
		// typeface.
		tp1 = tv_blacknhs.getPaint();
		tp2 = tv_blackzzmj.getPaint();
		tp3 = tv_blackqflj.getPaint();
		tp4 = tv_blackjrqf.getPaint();
		tp5 = tv_blacklsss.getPaint();
		tp6 = tv_blackcksm.getPaint();
		tp7 = tv_blackwdsm.getPaint();
		tp8 = tv_blackjrsm.getPaint();

		tp1.setFakeBoldText(true);
		tp2.setFakeBoldText(true);
		tp3.setFakeBoldText(true);
		tp4.setFakeBoldText(true);
		tp5.setFakeBoldText(true);
		tp6.setFakeBoldText(true);
		tp7.setFakeBoldText(true);
		tp8.setFakeBoldText(true);
		// Cleared before adding, so repeated calls still leave exactly four entries in tab order,
		// as onClick's loops expect.
		dhImgList.clear();
		dhTextList.clear();
		dhImgList.add(iv_sy);
		dhImgList.add(iv_bigdata);
		dhImgList.add(iv_k3);
		dhImgList.add(iv_normaloffice);
		dhTextList.add(tv_sy);
		dhTextList.add(tv_bigdata);
		dhTextList.add(tv_k3);
		dhTextList.add(tv_normaloffice);

		ll_shouye.setOnClickListener(onClick);
		ll_bigdata.setOnClickListener(onClick);
		ll_k3.setOnClickListener(onClick);
		ll_normaloffice.setOnClickListener(onClick);

		// Precondition: "Login_Resp" must hold JSON that parses to a UserInfo with a UserRoleList,
		// because its fields are read below without null checks.
		UserInfo loginInfo = gson.fromJson(
				CommonMethod_Share.getFrShare(Main.this, "Login_Resp"),
				UserInfo.class);
		// These login notices are shown again each time initLayout, initCshK3 or
		// initCshNormalOffice runs.
		if (!TextUtils.isEmpty(loginInfo.NextVisitInfo)) {
			ShowDialog.showAlert(Main.this, loginInfo.NextVisitInfo);
		}
		if (!TextUtils.isEmpty(loginInfo.WarningInfo)) {
			ShowDialog.showAlert(Main.this, loginInfo.WarningInfo);
		}
		String RoleID = CommonMethod_Share.getUserRole(myActivity).RoleID;
		// Only roles "2" and "6" see the outlet button and tv_zf on the home tab; onClick's home
		// branch applies the same rule to btn_left.
		if ("2".equals(RoleID) || "6".equals(RoleID)) {
			tv_zf.setVisibility(View.VISIBLE);
			btn_left.setVisibility(View.VISIBLE);
		} else {
			tv_zf.setVisibility(View.GONE);
			btn_left.setVisibility(View.GONE);
		}
		// With fewer than two roles the greeting shows the department name; otherwise it shows the
		// current role's name, for example "欢迎您，张三[RoleName]".
		if (loginInfo.UserRoleList.size() < 2) {
			tv_info.setText("欢迎您，" + loginInfo.FName + "["
					+ loginInfo.FDepartmentName + "]");
		} else {
			tv_info.setText("欢迎您，"
					+ loginInfo.FName
					+ "["
					+ CommonMethod_Share.getUserRole(myActivity).RoleName
					+ "]");
		}

		// Each popup row shows the outlet's FName; the adapter keeps the initially empty
		// roleWdList1 data until RoleWdInfo calls resetData.
		popWdAdapter = new AAComAdapter<RoleWangDianInfo>(this,
				R.layout.pop_lv_wd_item, roleWdList1, false) {
			@Override
			public void convert(AAViewHolder holder,
					RoleWangDianInfo item) {
				holder.setText(R.id.tv_pop_item_wd, item.FName);
			}
		};

	}

	@SuppressLint("NewApi")
	private void initSelectWd(View v) {
		// Inflated again on every open, so each popup gets a fresh view and list.
		View logView = getLayoutInflater().inflate(R.layout.shouye_popwin_view,
				null);
		// The width is a fixed 600 pixels, the height wraps the list, and the popup takes focus.
		final PopupWindow pop = new PopupWindow(logView, 600,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView lv_class = (ListView) logView.findViewById(R.id.lv_popwin_view);

		lv_class.setAdapter(popWdAdapter);
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// A selection is saved under "QHWD" and, as its first two characters, under
				// "QHWDSAVENAME", so RoleWdInfo restores it on the next load. For example, "东城网点"
				// is labelled "东城"; FName needs at least two characters.
				roleWDid = popWdAdapter.getItem(position).FItemID;

				CommonMethod_Share.setToShare(Main.this, "QHWD", roleWDid);
				CommonMethod_Share.setToShare(
						Main.this,
						"QHWDSAVENAME",
						popWdAdapter.getItem(position).FName
								.substring(0, 2));
				btn_left.setText(popWdAdapter.getItem(position).FName.substring(0,
						2));

				// 获取首页数据
				initGetShouYeData();
				try {
					pop.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		// A non-null background lets outside touches and Back dismiss the popup on older platform
		// versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		int[] locs = new int[2];
		v.getLocationOnScreen(locs);
		// Anchored directly below the tapped left title button.
		pop.showAsDropDown(v);
	}

	/**
	 * 初始化芸保营销功能列表
	 */
	private void initCshBigDataView() {
		// Tiles are added in a fixed order and only for module tags held by the current role. For
		// example, the tags "nmh" and "wdgl" give 农民会 at index 0 and 网点管理 at index 1.
		imagesList.clear();
		imagesList2.clear();
		hongdian.clear();
		titlesList.clear();
		// Collects the current role's module tags so each tile can be gated with contains.
		List<String> moduleList = new ArrayList<String>();
		List<UserModuleRight> ModuleRightList = CommonMethod_Share
				.getUserRole(myActivity).ModuleRightList;
		for (UserModuleRight info : ModuleRightList) {
			moduleList.add(info.ModuleTag);
		}

		if (moduleList.contains("gmdj")) {
			imagesList.add(R.drawable.lyy_oa_gmdj);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("购买登记");
		}

		if (moduleList.contains("nmh")) {
			imagesList.add(R.drawable.lyy_nmh);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("农民会");
		}

		if (moduleList.contains("sndh")) {
			imagesList.add(R.drawable.lyy_oa_sndh);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("势能大会");
		}
		if (moduleList.contains("zjsb")) {// 判断模块
			imagesList.add(R.drawable.zhuanjieshao);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("转介绍表");
		}

		if (moduleList.contains("qfdx")) {// 判断模块
			imagesList.add(R.drawable.lyy_oa_qfmsg);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("群发短信");
		}

		if (moduleList.contains("lssdt")) {// 判断模块
			imagesList.add(R.drawable.lyy_lss_map);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("零售商地图");
		}

		if (moduleList.contains("jhfk")) {// 判断模块
			imagesList.add(R.drawable.lyy_jhfk);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("接货反馈");
		}

		if (moduleList.contains("wdgl")) {// 判断模块
			imagesList.add(R.drawable.lyy_wdgl);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("网点管理");
		}
		if (moduleList.contains("lssgl")) {// 判断模块
			imagesList.add(R.drawable.lyy_lss_gl);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("零售商管理");
		}
		if (moduleList.contains("nhgl")) {// 判断模块
			imagesList.add(R.drawable.lyy_oa_hygl);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("农户管理");
		}

		// This tile is gated by preference "MSG_QX" being "1", not by a module tag.
		if ("1".equals(CommonMethod_Share.getFrShare(Main.this, "MSG_QX"))) {// 判断模块
			imagesList.add(R.drawable.lyy_dxsh);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("短信审核");
		}

		if (moduleList.contains("bjjl")) {// 判断模块
			imagesList.add(R.drawable.jpdh);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("百件奖励");
		}

		if (moduleList.contains("lxdj")) {// 判断模块
			imagesList.add(R.drawable.lyy_lxdj);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("流向登记");
		}

		if (moduleList.contains("wlmjc")) {// 判断模块
			imagesList.add(R.drawable.lyy_lxcx);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("物流码检测");
		}

		if (moduleList.contains("ycmcl")) {// 判断模块
			imagesList.add(R.drawable.main_ycmcl);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("异常码处理");
		}

		if (moduleList.contains("fcthh")) {// 判断模块
			imagesList.add(R.drawable.main_fcthh);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("返厂退换货");
		}

		if (moduleList.contains("wddb")) {// 判断模块
			imagesList.add(R.drawable.wddb);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("网点调拨");
		}
		// 图片和文字添加到adapter中
		// SimpleAdapter
		ArrayList<HashMap<String, Object>> listImageItem = new ArrayList<HashMap<String, Object>>();
		// Builds one map per tile index; the grid position equals the list index, and the click
		// listener relies on that.
		for (int i = 0; i < titlesList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imagesList.get(i));
			map.put("hongdian", hongdian.get(i));
			map.put("itemImage2", imagesList2.get(i));
			map.put("itemText", titlesList.get(i));
			listImageItem.add(map);
		}
		// The "hongdian" key binds to imageView_ItemImage2 and "itemImage2" binds to
		// zhuye_hongdian, so the badge drawable and the badge text go to those two views.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listImageItem,
				R.layout.main_item, new String[] { "itemImage", "hongdian",
						"itemImage2", "itemText" }, new int[] {
						R.id.imageView_ItemImage, R.id.imageView_ItemImage2,
						R.id.zhuye_hongdian, R.id.textView_ItemText });
		// 添加item到GridView中
		gv_kqgl.setAdapter(simpleAdapter);
		// 设置监听事件
		gv_kqgl.setOnItemClickListener(new gridViewOnClickListener());
	}

	private void initCshK3() {
		imagesList.clear();
		imagesList2.clear();
		hongdian.clear();
		titlesList.clear();
		// Shows the same login notices as initLayout each time this tab is opened.
		UserInfo loginInfo = gson.fromJson(
				CommonMethod_Share.getFrShare(Main.this, "Login_Resp"),
				UserInfo.class);
		if (!TextUtils.isEmpty(loginInfo.NextVisitInfo)) {
			ShowDialog.showAlert(Main.this, loginInfo.NextVisitInfo);
		}
		if (!TextUtils.isEmpty(loginInfo.WarningInfo)) {
			ShowDialog.showAlert(Main.this, loginInfo.WarningInfo);
		}

		List<String> moduleList = new ArrayList<String>();
		List<UserModuleRight> ModuleRightList = CommonMethod_Share
				.getUserRole(myActivity).ModuleRightList;
		for (UserModuleRight info : ModuleRightList) {
			moduleList.add(info.ModuleTag);
		}
		// Tiles are again gated by module tags, and the unchanged title goes into titlesList
		// because dispatch depends on the exact text.
		if (moduleList.contains("ddsb")) {
			imagesList.add(R.drawable.ddsb);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("订单上报");
		}

		if (moduleList.contains("ddcx")) {
			imagesList.add(R.drawable.ddcx);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("订单查询");
		}

		if (moduleList.contains("ckdcx")) {
			imagesList.add(R.drawable.lyy_ckdcx);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("出库单查询");
		}

		if (moduleList.contains("ckdtj")) {
			imagesList.add(R.drawable.lyy_ckdtj);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("出库单统计");
		}

		if (moduleList.contains("ckdcx_zjl")) {
			imagesList.add(R.drawable.lyy_ckdcx);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("出库单查询zjl");
		}

		if (moduleList.contains("zjlcx")) {// 判断模块
			imagesList.add(R.drawable.zjlcx);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("总经理查询");
		}

		if (moduleList.contains("skdcx_zc")) {
			imagesList.add(R.drawable.lyy_skdcx);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("收款单查询zc");
		}
		if (moduleList.contains("ckdcx_zc")) {
			imagesList.add(R.drawable.lyy_ckdcx);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("出库单查询zc");
		}

		if (moduleList.contains("zccx")) {// 判断模块
			imagesList.add(R.drawable.zccx);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("总裁查询");
		}

		if (moduleList.contains("skdcx")) {
			imagesList.add(R.drawable.lyy_skdcx);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("收款单查询");
		}

		if (moduleList.contains("skdtj")) {
			imagesList.add(R.drawable.lyy_skdtj);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("收款单统计");
		}

		if (moduleList.contains("gzcx")) {// 判断模块
			imagesList.add(R.drawable.gzcx);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("工资查询");
		}
		if (moduleList.contains("dyckd")) {// 判断模块
			imagesList.add(R.drawable.ckddy);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("区片开单");
		}
		if (moduleList.contains("cptj")) {// 判断模块
			imagesList.add(R.drawable.jhzj);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("产品统计");
		}

		// The "dyckd" tag also gates 区片开单 above, so holding it adds two tiles.
		if (moduleList.contains("dyckd")) {// 判断模块
			imagesList.add(R.drawable.diaobodan);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("区片调拨");
		}
		// These two tiles are added for every role, with no module check.
		imagesList.add(R.drawable.lyy_cycpgl);
		imagesList2.add(null);
		hongdian.add(null);
		titlesList.add("常用产品管理");

		imagesList.add(R.drawable.lyy_cykhgl);
		imagesList2.add(null);
		hongdian.add(null);
		titlesList.add("常用客户管理");

		// 图片和文字添加到adapter中
		// SimpleAdapter
		ArrayList<HashMap<String, Object>> listImageItem = new ArrayList<HashMap<String, Object>>();
		// Display text is rewritten here but titlesList is left unchanged, so dispatch still tells
		// the variants apart.
		for (int i = 0; i < titlesList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imagesList.get(i));
			map.put("hongdian", hongdian.get(i));
			map.put("itemImage2", imagesList2.get(i));
			String str = titlesList.get(i);
			// For example, "出库单查询zc" is shown as "出库单查询", but tapping it opens Ckdcx_Zc because
			// the listener reads the unchanged entry.
			if (str.startsWith("出库单查询")) {
				str = "出库单查询";
			}
			if (str.startsWith("收款单查询")) {
				str = "收款单查询";
			}
			map.put("itemText", str);
			listImageItem.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listImageItem,
				R.layout.main_item, new String[] { "itemImage", "hongdian",
						"itemImage2", "itemText" }, new int[] {
						R.id.imageView_ItemImage, R.id.imageView_ItemImage2,
						R.id.zhuye_hongdian, R.id.textView_ItemText });
		// 添加item到GridView中
		gv_kqgl.setAdapter(simpleAdapter);
		// 设置监听事件
		gv_kqgl.setOnItemClickListener(new gridViewOnClickListener());
	}

	// 协同审批待办信息
	XtspInfo xtspInfo;

	/**
	 * Rebuilt each time this tab is opened and again whenever XtReq brings back a to-do count,
	 * even while another tab is showing.
	 */
	private void initCshNormalOffice() {
		imagesList.clear();
		imagesList2.clear();
		hongdian.clear();
		titlesList.clear();
		UserInfo loginInfo = gson.fromJson(
				CommonMethod_Share.getFrShare(Main.this, "Login_Resp"),
				UserInfo.class);
		if (!TextUtils.isEmpty(loginInfo.NextVisitInfo)) {
			ShowDialog.showAlert(Main.this, loginInfo.NextVisitInfo);
		}
		if (!TextUtils.isEmpty(loginInfo.WarningInfo)) {
			ShowDialog.showAlert(Main.this, loginInfo.WarningInfo);
		}

		List<String> moduleList = new ArrayList<String>();
		List<UserModuleRight> ModuleRightList = CommonMethod_Share
				.getUserRole(myActivity).ModuleRightList;
		for (UserModuleRight info : ModuleRightList) {
			moduleList.add(info.ModuleTag);
		}

		// Module-gated tiles come first; the four expense tiles and the approval tile after them
		// are added for every role.
		if (moduleList.contains("jhzj")) {
			imagesList.add(R.drawable.jhzj);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("每日一转");
		}

		if (moduleList.contains("gqjmbmx")) {
			imagesList.add(R.drawable.kscx);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("各区日目标明细");
		}
		if (moduleList.contains("kssjcx")) {// 判断模块
			imagesList.add(R.drawable.dqcx);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("区日目标明细");
		}

		if (moduleList.contains("qycx")) {// 判断模块
			imagesList.add(R.drawable.qycx);// 图片路径
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("全员查询");
		}

		imagesList.add(R.drawable.lyy_ccfy);
		imagesList2.add(null);
		hongdian.add(null);
		titlesList.add("出差日志");

		imagesList.add(R.drawable.lyy_ywfy);
		imagesList2.add(null);
		hongdian.add(null);
		titlesList.add("业务费用");

		imagesList.add(R.drawable.fybx);
		imagesList2.add(null);
		hongdian.add(null);
		titlesList.add("其他费用");

		imagesList.add(R.drawable.fytj);
		imagesList2.add(null);
		hongdian.add(null);
		titlesList.add("费用统计");

		// 协同审批
		try {
			// A null xtspInfo, meaning no count has arrived yet, gives a plain tile.
			if (xtspInfo != null) {
				// An SP of "0" gives a plain tile. Any other value, for example "5", puts "5" in
				// imagesList2 and the red-dot drawable in hongdian.
				if ("0".equals(xtspInfo.SP)) {
					imagesList.add(R.drawable.xtsp);
					imagesList2.add(null);
					hongdian.add(null);
				} else {
					imagesList.add(R.drawable.xtsp);
					imagesList2.add(xtspInfo.SP);
					hongdian.add(R.drawable.hongdian);
				}
				titlesList.add("协同审批");
			} else {
				imagesList.add(R.drawable.xtsp);
				imagesList2.add(null);
				hongdian.add(null);
				titlesList.add("协同审批");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 通讯录
		if (moduleList.contains("txl")) {
			// Added only when the role holds the "txl" tag.
			imagesList.add(R.drawable.txl);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("通讯录");
		}

		// 角色切换
		if (loginInfo.UserRoleList.size() > 1) {
			// Added only when the login response lists more than one role.
			imagesList.add(R.drawable.jsqh);
			imagesList2.add(null);
			hongdian.add(null);
			titlesList.add("角色切换");
		}
		
		// 图片和文字添加到adapter中
		// SimpleAdapter
		ArrayList<HashMap<String, Object>> listImageItem = new ArrayList<HashMap<String, Object>>();
		// Same map building as the other tabs; positions stay aligned with titlesList.
		for (int i = 0; i < titlesList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imagesList.get(i));
			map.put("hongdian", hongdian.get(i));
			map.put("itemImage2", imagesList2.get(i));
			map.put("itemText", titlesList.get(i));
			listImageItem.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listImageItem,
				R.layout.main_item, new String[] { "itemImage", "hongdian",
						"itemImage2", "itemText" }, new int[] {
						R.id.imageView_ItemImage, R.id.imageView_ItemImage2,
						R.id.zhuye_hongdian, R.id.textView_ItemText });
		// 添加item到GridView中
		gv_kqgl.setAdapter(simpleAdapter);
		// 设置监听事件
		gv_kqgl.setOnItemClickListener(new gridViewOnClickListener());
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Routes each click by comparing the view with the stored buttons and tab containers,
			// so each listener instance serves all six views.
			if (v == btn_left) {
				// With no outlets loaded, a toast is shown instead of an empty picker.
				if (roleWdList.size() == 0) {
					ShowDialog.showToast(Main.this, "暂无网点进行切换选择！");
				} else {
					initSelectWd(v);
				}

			}
			if (v == btn_right) {
				Intent intent = new Intent(Main.this, XiTongSetting.class);
				startActivity(intent);
			}
			// The home tab hides the grid, reapplies the role rule for btn_left and fetches the
			// outlets again, which in turn reloads the dashboard.
			if (v == ll_shouye) {
				tag = 0;
				// Highlights only the icon and label whose index equals tag. For tag 2, index 2
				// turns green and indexes 0, 1 and 3 revert to the default drawable and colour.
				for (int i = 0; i < dhImgList.size(); i++) {
					if (i == tag) {
						dhImgList.get(i).setImageResource(
								dhColorGreenList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.green));
					} else {
						dhImgList.get(i).setImageResource(dhColorList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.qian_color));
					}
				}
				gv_kqgl.setVisibility(View.GONE);
				ll_shouyeview.setVisibility(View.VISIBLE);

				String RoleID = CommonMethod_Share.getUserRole(myActivity).RoleID;
				if ("2".equals(RoleID) || "6".equals(RoleID)) {
					btn_left.setVisibility(View.VISIBLE);
				} else {
					btn_left.setVisibility(View.GONE);
				}

				btn_right.setVisibility(View.VISIBLE);
				title.setText("首页");
				initGetRoleWdList();
			}
			// Tabs 1 to 3 hide both title buttons, show the shared grid and refill it from their
			// own builder.
			if (v == ll_bigdata) {
				tag = 1;
				for (int i = 0; i < dhImgList.size(); i++) {
					if (i == tag) {
						dhImgList.get(i).setImageResource(
								dhColorGreenList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.green));
					} else {
						dhImgList.get(i).setImageResource(dhColorList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.qian_color));
					}
				}
				gv_kqgl.setVisibility(View.VISIBLE);
				ll_shouyeview.setVisibility(View.GONE);

				btn_left.setVisibility(View.GONE);
				btn_right.setVisibility(View.GONE);
				title.setText("芸保营销");
				// 初始化芸保营销view
				initCshBigDataView();
			}

			if (v == ll_k3) {
				tag = 2;
				for (int i = 0; i < dhImgList.size(); i++) {
					if (i == tag) {
						dhImgList.get(i).setImageResource(
								dhColorGreenList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.green));
					} else {
						dhImgList.get(i).setImageResource(dhColorList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.qian_color));
					}
				}
				gv_kqgl.setVisibility(View.VISIBLE);
				ll_shouyeview.setVisibility(View.GONE);

				btn_left.setVisibility(View.GONE);
				btn_right.setVisibility(View.GONE);
				title.setText("K3集成");
				initCshK3();
			}

			if (v == ll_normaloffice) {
				tag = 3;
				for (int i = 0; i < dhImgList.size(); i++) {
					if (i == tag) {
						dhImgList.get(i).setImageResource(
								dhColorGreenList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.green));
					} else {
						dhImgList.get(i).setImageResource(dhColorList.get(i));
						dhTextList.get(i).setTextColor(
								getResources().getColor(R.color.qian_color));
					}
				}
				gv_kqgl.setVisibility(View.VISIBLE);
				ll_shouyeview.setVisibility(View.GONE);

				btn_left.setVisibility(View.GONE);
				btn_right.setVisibility(View.GONE);
				title.setText("日常办公");
				initCshNormalOffice();
			}

		}
	};

	/**
	 * gridView子项监听事件
	 * 
	 */
	class gridViewOnClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		/**
		 * Dispatch is by title text, so position must index the same titlesList that built the
		 * adapter now on gv_kqgl.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String mian_item = "";
			try {
				// An empty tile list returns at once.
				if ((titlesList == null) || titlesList.size() == 0) {
					return;
				}
				// If reading the title throws, mian_item stays "" and the click falls through to
				// the final toast.
				mian_item = titlesList.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each title maps to one screen. Some screens also get a "tag" extra holding the same
			// title, so shared screens such as XzwdActivity can tell their entry point apart.
			if (mian_item.equals("每日一转")) {
				Intent intent = new Intent(Main.this, Jhzj.class);
				startActivity(intent);
			} else if (mian_item.equals("系统设置")) {
				Intent intent = new Intent(Main.this, XiTongSetting.class);
				startActivity(intent);
			} else if (mian_item.equals("总裁查询")) {
				Intent intent = new Intent(Main.this, Zccx.class);
				startActivity(intent);
			} else if (mian_item.equals("总经理查询")) {
				Intent intent = new Intent(Main.this, Zjlcx.class);
				startActivity(intent);
			} else if (mian_item.equals("大区查询")) {
				Intent intent = new Intent(Main.this, Dqcx.class);
				startActivity(intent);
			} else if (mian_item.equals("区日目标明细")) {
				Intent intent = new Intent(Main.this, Kssjcx.class);
				startActivity(intent);
			} else if (mian_item.equals("各区日目标明细")) {
				Intent intent = new Intent(Main.this, Gqjmbmx_List.class);
				startActivity(intent);
			} else if (mian_item.equals("各区日目标达成")) {
				Intent intent = new Intent(Main.this, Dqph.class);
				startActivity(intent);
			} else if (mian_item.equals("科室排行")) {
				Intent intent = new Intent(Main.this, Ksph.class);
				startActivity(intent);
			} else if (mian_item.equals("收款单查询")) {
				Intent intent = new Intent(Main.this, Skdcx.class);
				startActivity(intent);
			} else if (mian_item.equals("收款单查询zc")) {
				Intent intent = new Intent(Main.this, Skdcx_Zc.class);
				startActivity(intent);
			} else if (mian_item.equals("出库单查询")) {
				Intent intent = new Intent(Main.this, Ckdcx.class);
				startActivity(intent);
			} else if (mian_item.equals("出库单查询zc")) {
				Intent intent = new Intent(Main.this, Ckdcx_Zc.class);
				startActivity(intent);
			} else if (mian_item.equals("出库单查询zjl")) {
				Intent intent = new Intent(Main.this, Ckdcx_Zjl.class);
				startActivity(intent);
			} else if (mian_item.equals("收款单统计")) {
				Intent intent = new Intent(Main.this, Skdtj.class);
				startActivity(intent);
			} else if (mian_item.equals("出库单统计")) {
				Intent intent = new Intent(Main.this, Dqckdtj.class);
				startActivity(intent);
			} else if (mian_item.equals("产品统计")) {
				Intent intent = new Intent(Main.this, Cptj.class);
				startActivity(intent);

			} else if (mian_item.equals("工资查询")) {
				// Salary data is guarded: a password dialog runs first and the request is made
				// only after it passes.
				getDialog();
			} else if (mian_item.equals("情缘档案")) {
				Intent intent = new Intent(Main.this, Qyda.class);
				startActivity(intent);
			} else if (mian_item.equals("情缘拜访")) {
				Intent intent = new Intent(Main.this, Qybf.class);
				startActivity(intent);
			} else if (mian_item.equals("植保知识")) {
				Intent intent = new Intent(Main.this, Zbzs.class);
				startActivity(intent);
			} else if (mian_item.equals("区片开单")) {
				Intent intent = new Intent(Main.this, Dyckd.class);
				startActivity(intent);
			} else if (mian_item.equals("区片调拨")) {
				Intent intent = new Intent(Main.this, Dbd.class);
				startActivity(intent);
			} else if (mian_item.equals("订单上报")) {
				Intent intent = new Intent(Main.this, Ddsb.class);
				startActivity(intent);
			} else if (mian_item.equals("通讯录")) {
				Intent intent = new Intent(Main.this, ContactsActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("全员查询")) {
				Intent intent = new Intent(Main.this, QuanYuanChaXun.class);
				startActivity(intent);
			} else if (mian_item.equals("订单查询")) {
				Intent intent = new Intent(Main.this, Ddck.class);
				startActivity(intent);
			} else if (mian_item.equals("角色切换")) {
				Intent intent = new Intent(Main.this, ChoseRoles.class);
				startActivity(intent);
			} else if (mian_item.equals("费用记录")) {
				fyjldialog();
			} else if (mian_item.equals("出差日志")) {
				Intent intent = new Intent(Main.this, Fybx_ccrz.class);
				startActivity(intent);
			} else if (mian_item.equals("业务费用")) {
				Intent intent = new Intent(Main.this, Fybx_ywfy.class);
				startActivity(intent);
			} else if (mian_item.equals("其他费用")) {
				Intent intent = new Intent(Main.this, Fybx_rcfy.class);
				startActivity(intent);
			} else if (mian_item.equals("费用统计")) {
				Intent intent = new Intent(Main.this, Fytj.class);
				startActivity(intent);
			} else if (mian_item.equals("协同审批")) {
				Intent intent = new Intent(Main.this, Xtsp.class);
				startActivity(intent);
			} else if (mian_item.equals("芸保物流码跟踪")) {
				Intent intent;
				intent = new Intent(Main.this, YbgzActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("零售商地图")) {
				Intent intent;
				intent = new Intent(Main.this, LssMapActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("芸保营销")) {
				Intent intent;
				intent = new Intent(Main.this, YxActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("网点管理")) {
				Intent intent;
				intent = new Intent(Main.this, WdglActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("零售商管理")) {
				Intent intent;
				intent = new Intent(Main.this, XzwdActivity.class);
				intent.putExtra("tag", "零售商管理");
				startActivity(intent);
			} else if (mian_item.equals("购买登记")) {
				Intent intent;
				intent = new Intent(Main.this, YxXzWdActivity.class);
				intent.putExtra("tag", "购买登记");
				startActivity(intent);
			} else if (mian_item.equals("势能大会")) {
				Intent intent;
				intent = new Intent(Main.this, SnHyActivity.class);
				intent.putExtra("tag", "势能大会");
				startActivity(intent);
			} else if (mian_item.equals("转介绍表")) {
				Intent intent;
				intent = new Intent(Main.this, ZjsActivity.class);
				intent.putExtra("tag", "转介绍表");
				startActivity(intent);
			} else if (mian_item.equals("农民会")) {
				Intent intent;
				intent = new Intent(Main.this, NmhActivity.class);
				intent.putExtra("tag", "农民会");
				startActivity(intent);
			} else if (mian_item.equals("会议统计")) {
				Intent intent;
				intent = new Intent(Main.this, YxXzWdActivity.class);
				intent.putExtra("tag", "会议统计");
				startActivity(intent);
			} else if (mian_item.equals("群发短信")) {
				Intent intent;
				intent = new Intent(Main.this, MsgListActivity.class);
				intent.putExtra("tag", "群发短信");
				startActivity(intent);
			} else if (mian_item.equals("流向登记")) {
				Intent intent;
				intent = new Intent(Main.this, XzwdActivity.class);
				intent.putExtra("tag", "流向登记");
				startActivity(intent);
			} else if (mian_item.equals("网点调拨")) {
				Intent intent;
				intent = new Intent(Main.this, WddbActivity.class);
				intent.putExtra("tag", "网点调拨");
				startActivity(intent);
			} else if (mian_item.equals("物流码检测")) {
				Intent intent;
				intent = new Intent(Main.this, LxcxActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("接货反馈")) {
				Intent intent;
				intent = new Intent(Main.this, XzwdActivity.class);
				intent.putExtra("tag", "接货反馈");
				startActivity(intent);
			} else if (mian_item.equals("农户管理")) {
				Intent intent;
				intent = new Intent(Main.this, YxXzWdActivity.class);
				intent.putExtra("tag", "农户管理");
				startActivity(intent);
			} else if (mian_item.equals("常用产品管理")) {
				Intent intent;
				intent = new Intent(Main.this, Cycpgl.class);
				startActivity(intent);
			} else if (mian_item.equals("常用客户管理")) {
				Intent intent;
				intent = new Intent(Main.this, Cykhgl.class);
				startActivity(intent);
			} else if (mian_item.equals("短信审核")) {
				Intent intent;
				intent = new Intent(Main.this, MsgSpActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("百件奖励")) {
				Intent intent;
				intent = new Intent(Main.this, JpdhActivity.class);
				startActivity(intent);
			} else if (mian_item.equals("异常码处理")) {
				Intent intent;
				intent = new Intent(Main.this, XzwdActivity.class);
				intent.putExtra("tag", "异常码处理");
				startActivity(intent);
			} else if (mian_item.equals("返厂退换货")) {
				Intent intent;
				intent = new Intent(Main.this, XzwdActivity.class);
				intent.putExtra("tag", "返厂退换货");
				startActivity(intent);
			} else {
				// Any title with no matching branch shows the "该模块正在研发中" toast.
				ShowDialog.showToast(Main.this, "该模块正在研发中");
			}
		}
	}

	/**
	 * Offers the three expense screens plus "取消" in a simple list dialog.
	 */
	private void fyjldialog() {
		String[] arg = { "出差日志", "业务费用", "其他费用", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setItems(arg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into arg; index 3 ("取消") reaches default, so the dialog just
				// closes.
				switch (which) {
				case 0:
					Intent intent = new Intent(Main.this, Fybx_ccrz.class);
					startActivity(intent);
					break;

				case 1:
					Intent intent1 = new Intent(Main.this, Fybx_ywfy.class);
					startActivity(intent1);
					break;

				case 2:
					Intent intent2 = new Intent(Main.this, Fybx_rcfy.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		});

		builder.show();
	}

	/**
	 * 工资查询的Dialog
	 */
	private void getDialog() {

		// The password check is local: the text entered is compared with the password stored under
		// "Login_Pwd_WJM".
		CeShiOaLoginDialog loginoas;
		loginoas = new CeShiOaLoginDialog(Main.this, new CeShiOaLoginDialog.onLick() {

			@Override
			public void onText(String ts, String pwd) {
				// 点击确定后执行的动作
				if (!TextUtils.isEmpty(pwd)) {
					// A match requests the salary list; a mismatch or empty input only shows a
					// toast.
					if (pwd.equals(CommonMethod_Share.getFrShare(Main.this,
							"Login_Pwd_WJM"))) {
						getGzList();// 获取工资列表
					} else {
						ShowDialog.showToast(Main.this, "密码错误！");
					}

				} else {
					ShowDialog.showToast(Main.this, "请输入密码！");
				}
			}
		}, new CeShiOaLoginDialog.onCancleLick() {

			@Override
			public void onCancleText() {

			}
		});
		// Cancel does nothing beyond the dialog closing itself.
		loginoas.setTitle("退出");
		loginoas.show();
	}

	/**
	 * The account id comes from the stored login response, while the user id comes from the shared
	 * preference helper.
	 */
	private void getGzList() {
		UserInfo loginInfo = gson.fromJson(
				CommonMethod_Share.getFrShare(Main.this, "Login_Resp"),
				UserInfo.class);
		MessageRequest MR_getGzlist = new MessageRequest("K3/GzInfo.asmx/GzList");
		MR_getGzlist.add("userid", CommonMethod_Share.getUserId(Main.this));
		MR_getGzlist.add("accountid", loginInfo.AccountID);

		mTgzlist = new MTgzlist();
		mTgzlist.execute(MR_getGzlist);
	}

	// 工资列表查询
	class MTgzlist extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Any exception in the request becomes a null result, which onPostExecute reports as a
		 * timeout.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse mRes = null;
			try {
				mRes = MyHttpReq.GetReturnMsg(params[0], Main.this);
			} catch (Exception e) {
				return null;
			}
			return mRes;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			try {
				// Dismisses the shared dialog that onPreExecute showed, before the result is
				// examined.
				progressDialog.dismiss();
				if (response == null) {
					ShowDialog.showAlert(Main.this, "访问超时！请重试！");
				} else if (response.success.equals("true")) {
					// A two-character message such as "[]" counts as no salary data. Any longer
					// message is passed unparsed as the "gzinfo" extra to Gzcx_List.
					if (response.message.length() == 2) {
						ShowDialog.showAlert(Main.this, "无工资信息");
					} else {
						Intent intent = new Intent(Main.this, Gzcx_List.class);
						intent.putExtra("gzinfo", response.message);
						startActivity(intent);
					}
				} else {
					ShowDialog.showAlert(Main.this, response.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Rebinds the shared dialog's cancel listener to this task, then shows the dialog.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTgzlist.cancel(true);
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
	 * Loads the home dashboard for one outlet; every exception in onPostExecute is caught, so a
	 * failed parse leaves the views that were not yet updated unchanged.
	 */
	@SuppressLint("ShowToast")
	class OAHomeInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... reqs) {
			MessageResponse messageResponse = null;
			try {
				messageResponse = MyHttpReq.GetReturnMsg(reqs[0],
						Main.this);
			} catch (Exception e) {
				return null;
			}
			return messageResponse;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
				if (response == null) {
					ShowDialog.showAlert(Main.this, "访问超时，请重试！");
				} else if (response.success.equals("true")) {
					// The three source lists are cleared before any parsing, so the strip lists
					// are emptied before the new data is read.
					newMsgList.clear();
					spList.clear();
					ddList.clear();
					OAHomePageInfo info = GsonUtil.GsonToBean(response.message,
							OAHomePageInfo.class);
					// 图片
					if (!TextUtils.isEmpty(info.TopImgUrl)) {
						// ImageLoader loads the top image from its URL into iv_img; an empty URL
						// leaves the current image in place.
						ImageLoader.with(Main.this, info.TopImgUrl,
								iv_img);
					}
					// Each counter falls back to "暂无数据" when its field is empty or null.
					if (!TextUtils.isEmpty(info.FarmerCount)) {
						tv_nhs.setText(info.FarmerCount);
					} else {
						tv_nhs.setText("暂无数据");
					}
					if (!TextUtils.isEmpty(info.MuCount)) {
						tv_zzmj.setText(info.MuCount);
					} else {
						tv_zzmj.setText("暂无数据");
					}
					if (!TextUtils.isEmpty(info.SmsSendCount)) {
						tv_qflj.setText(info.SmsSendCount);
					} else {
						tv_qflj.setText("暂无数据");
					}
					if (!TextUtils.isEmpty(info.SmsSendCount_Today)) {
						tv_jrqf.setText(info.SmsSendCount_Today);
					} else {
						tv_jrqf.setText("暂无数据");
					}
					if (!TextUtils.isEmpty(info.RetailerCount)) {
						tv_lsss.setText(info.RetailerCount);
					} else {
						tv_lsss.setText("暂无数据");
					}
					if (!TextUtils.isEmpty(info.StoreScanCount)) {
						tv_cksm.setText(info.StoreScanCount);
					} else {
						tv_cksm.setText("暂无数据");
					}
					if (!TextUtils.isEmpty(info.WangDianScanCount)) {
						tv_wdsm.setText(info.WangDianScanCount);
					} else {
						tv_wdsm.setText("暂无数据");
					}
					if (!TextUtils.isEmpty(info.StoreScanCount_Today)) {
						tv_jrsm.setText(info.StoreScanCount_Today);
					} else {
						tv_jrsm.setText("暂无数据");
					}

					// A non-empty list shows the strip, resets its position to the first item and
					// rebuilds its adapter; an empty list hides both containers.
					if (info.SendSmsList.size() > 0) {
						rl_msgview.setVisibility(View.VISIBLE);
						rl_newmsg.setVisibility(View.VISIBLE);
						newMsgList.addAll(info.SendSmsList);
						// Resetting to 0 first keeps the strip from pointing past the end of a
						// shorter new list.
						vtv_msg.mCurrentIndex(0);
						initCshnewMsg();
					} else {
						rl_msgview.setVisibility(View.GONE);
						rl_newmsg.setVisibility(View.GONE);
					}

					// Approvals control rl_spview and also set rl_sp.
					if (info.lstAuditMessage.size() > 0) {
						rl_sp.setVisibility(View.VISIBLE);
						rl_spview.setVisibility(View.VISIBLE);
						spList.addAll(info.lstAuditMessage);
						vtv_sp.mCurrentIndex(0);
						initCshSp();
					} else {
						rl_sp.setVisibility(View.GONE);
						rl_spview.setVisibility(View.GONE);
					}

					// Both branches of the order block set rl_sp visible, so after a successful
					// response rl_sp ends visible whatever the approval block did; rl_ddview
					// follows the order list.
					if (info.lstOrderMessage.size() > 0) {
						rl_sp.setVisibility(View.VISIBLE);
						rl_ddview.setVisibility(View.VISIBLE);
						ddList.addAll(info.lstOrderMessage);
						vtv_dd.mCurrentIndex(0);
						initCshDd();
					} else {
						rl_sp.setVisibility(View.VISIBLE);
						rl_ddview.setVisibility(View.GONE);
					}

				} else {
					ShowDialog.showToast(Main.this, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Cancelling the shared dialog cancels the dashboard task currently held in
				// oAHomeInfo.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						oAHomeInfo.cancel(true);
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
	 * Loads the role's outlets, chooses the current outlet id, and then always starts the
	 * dashboard request for it.
	 */
	class RoleWdInfo extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... reqs) {
			MessageResponse messageResponse = null;
			try {
				messageResponse = MyHttpReq.GetReturnMsg(reqs[0],
						Main.this);
			} catch (Exception e) {
				return null;
			}
			return messageResponse;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				// The shared dialog is dismissed here, and OAHomeInfo shows it again when
				// initGetShouYeData runs below.
				progressDialog.dismiss();
				if (response == null) {
					ShowDialog.showAlert(Main.this, "访问超时，请重试！");
				} else if (response.success.equals("true")) {
					// A "[]" reply means no outlets: the list is emptied, the button is disabled
					// and labelled "暂无网点", and the dashboard is requested with an empty outlet id.
					if ("[]".equals(response.message)) {
						roleWdList.clear();
						btn_left.setText("暂无网点");
						btn_left.setEnabled(false);
						roleWDid = "";
					} else {
						// A saved selection from initSelectWd is restored from preferences before
						// the new list is applied.
						roleWDid = CommonMethod_Share.getFrShare(Main.this,
								"QHWD");
						saveWdName = CommonMethod_Share.getFrShare(Main.this,
								"QHWDSAVENAME");
						if (TextUtils.isEmpty(saveWdName)) {
							btn_left.setText("网点切换");
						} else {
							btn_left.setText(saveWdName);
						}

						btn_left.setEnabled(true);
						roleWdList.clear();
						roleWdList.addAll(GsonUtil.GsonToList(response.message,
								RoleWangDianInfo.class));

						// With nothing saved, the first outlet is chosen. For example, FName
						// "东城网点" labels the button "东城", and its FItemID becomes roleWDid.
						if (TextUtils.isEmpty(roleWDid)) {
							roleWDid = roleWdList.get(0).FItemID;
							btn_left.setText(roleWdList.get(0).FName.substring(
									0, 2));
						} else {
							btn_left.setText(saveWdName);
						}

						// The popup adapter gets the new list, so the next picker shows these
						// outlets.
						popWdAdapter.resetData(roleWdList);
					}
					// 获取首页数据
					initGetShouYeData();
				} else {
					ShowDialog.showToast(Main.this, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						roleWdInfo.cancel(true);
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
	 * Fetches the approval to-do count and rebuilds the tab 3 tiles with it.
	 */
	class XtReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Shadows the activity's shared dialog, so dismiss in onPostExecute acts on this dialog
		 * only; onPreExecute creates and labels it but does not call show.
		 */
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse mRes = null;
			try {
				mRes = MyHttpReq.GetReturnMsg(params[0], Main.this);
			} catch (Exception e) {
				return null;
			}
			return mRes;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			try {
				progressDialog.dismiss();
				if (response == null) {
					ShowDialog.showAlert(Main.this, "访问超时！请重试！");
				} else if (response.success.equals("true")) {
					// Stored in the activity field, where initCshNormalOffice reads SP to decide
					// the badge.
					xtspInfo = gson.fromJson(response.message, XtspInfo.class);

					// 日常办公
					initCshNormalOffice();

				} else {
					ShowDialog.showAlert(Main.this, response.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Created fresh for each run; its cancel listener only dismisses the dialog and
				// does not cancel the task.
				progressDialog = new LoadingDialog(Main.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				progressDialog.setMsg("正在同步数据...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the contact list from the server, caches the raw JSON, and refreshes the saved and
	 * static contact lists.
	 */
	class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse mRes = null;
			try {
				mRes = MyHttpReq.GetReturnMsg(params[0], Main.this);
			} catch (Exception e) {
				return null;
			}
			return mRes;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			try {
				progressDialog.dismiss();
				if (response == null) {
					ShowDialog.showAlert(Main.this, "访问超时！请重试！");
				} else if (response.success.equals("true")) {
					// A two-character reply such as "[]" is ignored: nothing is cached and the
					// existing lists stay as they are.
					if (response.message.length() == 2) {
					} else {
						// The raw JSON is cached before it is parsed, so the next launch can take
						// the readCashe path in initGetTxl.
						save2Cashe(response.message);
						List<SortModle> sourceDateList = gson.fromJson(
								response.message,
								new TypeToken<List<SortModle>>() {
								}.getType());

						// From here the steps match the cache path in initGetTxl: sort letters,
						// saved copies, static lists, then the sort.
						SourceDateList = filledData(sourceDateList);

						List<String> txlPhoneList = new ArrayList<String>();
						for (int i = 0; i < SourceDateList.size(); i++) {
							txlPhoneList.add(SourceDateList.get(i).FMobilePhone);
						}
						CommonMethod_Share.setToShare(Main.this, "TBTXL",
								GsonUtil.GsonString(SourceDateList));
						CommonMethod_Share.setToShare(Main.this,
								"TBTXL_PHONE",
								GsonUtil.GsonString(txlPhoneList));
						allTxlList.clear();
						allTxlPhoneList.clear();
						allTxlList.addAll(SourceDateList);

						for (int i = 0; i < SourceDateList.size(); i++) {
							allTxlPhoneList.add(SourceDateList.get(i).FMobilePhone);
						}
						// 根据a-z进行排序源数据
						Collections.sort(SourceDateList, pinyinComparator);
					}
				} else {
					ShowDialog.showAlert(Main.this, response.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(Main.this);
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Unlike XtReq, cancelling this dialog cancels the contact task itself.
						cancel(true);
					}
				});
				progressDialog.setMsg("正在获取联系人数据...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	List<TjcykhInfo> listCykh = new ArrayList<TjcykhInfo>();
}
