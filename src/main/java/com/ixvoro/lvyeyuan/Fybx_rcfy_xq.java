/*
 * Runs one screen for an ExpensesRCInfo expense record, where the "pd" intent extra picks create,
 * edit or read-only mode. On save, each attachment without a server ID is uploaded in turn by
 * UploadFileTask. Each successful upload re-enters setPostFujian, and once no attachment is left
 * without an ID, that method copies the form into expeninfo and sends AddRCFY or UpdateRCFY
 * through MTsdaks. MTsdaks also deletes attachments already held on the server; its index tells a
 * delete (row position) from a submit (negative). Tapping an attachment opens a local file
 * directly, or reuses or downloads a server file into the cache directory through DownLoadTask.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.Photo.PhotoDialog;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ExpensesFile;
import com.ixvoro.lvyeyuan.message.ExpensesRCInfo;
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

public class Fybx_rcfy_xq extends ActivityBase implements View.OnClickListener {
	/**
	 * Holds the "pd" extra, compared with "新建", "修改" and "已使用" to choose the title, the button
	 * text, which fields are editable and which submit request is sent.
	 */
	private String mode;
	private Button btn_date, btn_tjfj;
	private EditText et_fyrq, et_zxf, et_zj, et_qt, et_sdf, et_lj, et_yf,
			et_wplwf, et_fysm, et_fycdr, et_fycdbm, et_tbname;
	private EditText et_tbtime;
	private LinearLayout lin_tbxx;
	private RelativeLayout rel_tjfj;
	private EditText et_zdyfy;
	/**
	 * Cost bearer returned by Choosespr (request code 4). An empty ID at submit makes the
	 * logged-in user the bearer.
	 */
	private String staffsprID = "", staffsprName = "", staffsprBM = "";

	/**
	 * In "修改" and "已使用" modes this is replaced by the parsed "detail" extra, so server-side fields
	 * such as ID stay in the JSON sent by UpdateRCFY. setPostFujian overwrites the form fields.
	 */
	ExpensesRCInfo expeninfo = new ExpensesRCInfo();
	/**
	 * Rebuilt from the adapter on each save. An entry gains a server ID when its upload succeeds,
	 * and the list both drives the upload loop and supplies the FJ string.
	 */
	private List<fujian> fujianList = new ArrayList<fujian>();
	private Gson gson;

	private MyListView mListview;
	private AAComAdapter<ExpensesFile> adapter_fujian;
	private LoadingDialog loadingDialog;
	/**
	 * Kept so that cancelling the loading dialog in initScfj can cancel the upload in progress.
	 */
	UploadFileTask uploadTask;
	/**
	 * Holds the latest submit or delete task; its progress dialog's cancel listener cancels the
	 * task through this field.
	 */
	MTsdaks mTsdaks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 要在setContentView之前调用
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fybx_rcfy_xq);

		// 给自定义标题赋值
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv=(TextView) findViewById(R.id.tv_title_show);
		mode = getIntent().getStringExtra("pd");
		btn_date = CommonMethod_1.initButtonTitle(this);
		// "新建" shows a save button and "修改" a save-changes button. Any other mode hides the
		// button, so that screen can never submit.
		if (mode.equals("新建")) {
			tv.setText("新建其他费用");
			btn_date.setText("保存");
		} else if (mode.equals("修改")) {
			tv.setText("其他费用详情");
			btn_date.setText("保存修改");
		} else {
			tv.setText("其他费用详情");
			btn_date.setVisibility(View.GONE);
		}
		// initVariable must come first because initData parses JSON with gson, and initView must
		// precede initListener and initData, which use the views it finds.
		initVariable();
		initView();
		initListener();
		initData();
		initHint();
	}
	/**
	 * Shows the hint cached in shared preferences at once, then fetches the "InputCostWarning"
	 * config value. On success it caches and shows the new text, and an empty value hides the hint
	 * bar.
	 */
	private void initHint() {
		final LinearLayout lin_hint = (LinearLayout) findViewById(R.id.lin_hint);
		final TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
		String value = CommonMethod_Share
				.getFrShare(myActivity, "ConfigValue_Hint");
		tv_hint.setText(value);
		lin_hint.setVisibility(TextUtils.isEmpty(value) ? View.GONE
				: View.VISIBLE);
		MyHttpReq.getConfigValue(myActivity, "InputCostWarning",
				new MyHttpReq.ConfigValueCallback() {

					@Override
					public void onSuccess(String params) {
						CommonMethod_Share.setToShare(myActivity,
								"ConfigValue_Hint", params);
						tv_hint.setText(params);
						lin_hint.setVisibility(TextUtils.isEmpty(params) ? View.GONE
								: View.VISIBLE);
					}
				});
	}
	private void initVariable() {
		gson = new Gson();
	}

	private void initView() {
		et_fysm = (EditText) findViewById(R.id.et_fysm);
		et_fycdr = (EditText) findViewById(R.id.et_fycdr);
		et_fycdbm = (EditText) findViewById(R.id.et_fycdbm);
		et_tbname = (EditText) findViewById(R.id.et_tbname);// 录入人
		et_fyrq = (EditText) findViewById(R.id.et_fyrq);
		// Defaults to today. The date is always read back from the first ten characters of this
		// text (showDateDialog, setPostFujian).
		et_fyrq.setText(AAADateUtil.getWeekTime(AAADateUtil.getDate()));
		et_zxf = (EditText) findViewById(R.id.et_zxf);
		et_zj = (EditText) findViewById(R.id.et_zj);

		et_qt = (EditText) findViewById(R.id.et_qt);
		et_sdf = (EditText) findViewById(R.id.et_sdf);
		et_lj = (EditText) findViewById(R.id.et_lj);
		et_yf = (EditText) findViewById(R.id.et_yf);
		et_wplwf = (EditText) findViewById(R.id.et_wplwf);
		lin_tbxx = (LinearLayout) findViewById(R.id.lin_tbxx);
		rel_tjfj = (RelativeLayout) findViewById(R.id.rel_tjfj);
		lin_tbxx.setVisibility(View.GONE);
		et_tbtime = (EditText) findViewById(R.id.et_tbtime);
		btn_tjfj = (Button) findViewById(R.id.btn_tjfj);
		mListview = (MyListView) findViewById(R.id.listview);
		// Each row reads "附件N：name" with N = position + 1, so the third row shows 附件3. Its delete
		// icon asks for confirmation first.
		adapter_fujian = new AAComAdapter<ExpensesFile>(myActivity,
				R.layout.fujian_item) {

			@Override
			public void convert(final AAViewHolder holder, final ExpensesFile bean) {
				holder.setText(R.id.tv_fj_row,
						String.format("附件%1$d：%2$s",
								holder.getPosition() + 1, bean.Name));
				holder.getImage(R.id.img_del).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ShowDialog.showTwoBtn(myActivity, "删除文件",
										"确定删除附件吗？", "确定", "取消",
										new ShowDialog.showTwoBtnfaec() {

											@Override
											public void Clickpos() {
												// 云服务上删除
												if (!TextUtils
														.isEmpty(bean.ID)) {
													MessageRequest request = new MessageRequest(
															"expenses/expenses.asmx/DelFile_YWFY");
													request.add("FJID", bean.ID);
													request.add("ID",
															expeninfo.ID);
													request.add("type", "1");

													// A non-negative index makes MTsdaks treat its
													// result as an attachment delete and remove that
													// row.
													mTsdaks = new MTsdaks(holder.getPosition());
													mTsdaks.execute(request);
												} else {
													// 本地添加的，未上传服务器
													adapter_fujian
															.removeData(holder
																	.getPosition());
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
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ExpensesFile item = adapter_fujian.getItem(position);
				// Server files are cached by name under the cache directory. A cached file of
				// length zero is deleted and fetched again, and a non-empty one opens without a
				// network call.
				if (!TextUtils.isEmpty(item.ID)) {
					downloadTask = new DownLoadTask();
					// 判断 项目文件下的cache下文件是否存在，存在直接打开，不存在才下载
					String cacheDir = CommonClass.getCacheFilesPath();
					String cachePath = cacheDir
							+ File.separator + item.Name;
					File cacheFile = new File(cachePath);
					// The name comes from the record, so the canonical path is checked. A name
					// such as "../x" resolves outside the cache directory and is refused with the
					// failure alert.
					if (!isInsideDir(cacheFile, cacheDir)) {
						ShowDialog.showAlert(myActivity, "文件下载失败，请重试！");
						return;
					}
					if (!cacheFile.exists()) {
						downloadTask.execute(item.Url, cachePath);
					} else if (cacheFile.length() == 0) {
						cacheFile.delete();
						downloadTask.execute(item.Url, cachePath);
					} else {
						CommonMethod_1.openFile(cacheFile, myActivity);
					}
				} else {
					// Attachments picked on this device have no ID and are opened from the path
					// recorded when they were picked.
					CommonMethod_1.openFile(new File(item.path), myActivity);
				}
			}
		});
	}

	/**
	 * Compares canonical paths after adding a trailing separator, so a base of "/a/cache" does not
	 * accept "/a/cache2/f". Any IOException returns false, which the caller treats as a failed
	 * download.
	 */
	private boolean isInsideDir(File file, String dir) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * All of these views go to onClick, which tells them apart by identity.
	 */
	private void initListener() {
		btn_date.setOnClickListener(this);
		btn_tjfj.setOnClickListener(this);
		et_fyrq.setOnClickListener(this);
		et_fycdr.setOnClickListener(this);
		et_fycdbm.setOnClickListener(this);
	}

	/**
	 * The bearer and department first come from the login response. Edit and view modes then
	 * overwrite them from the record.
	 */
	private void initData() {
		UserInfo userInfo = gson.fromJson(
				CommonMethod_Share.getLogin_Resp(this),
				UserInfo.class);
		et_fycdr.setText(userInfo.FName);
		et_fycdbm.setText(userInfo.FDepartmentName);
		if (mode.equals("修改")) {
			expeninfo = gson.fromJson(getIntent().getStringExtra("detail"),
					ExpensesRCInfo.class);
			// 日常费用
			et_fyrq.setText(AAADateUtil.getWeekTime(expeninfo.ExpensesDate));
			et_zxf.setText(expeninfo.ZXF);
			et_zj.setText(expeninfo.ZJ);
			et_qt.setText(expeninfo.QT);
			et_sdf.setText(expeninfo.SDF);
			et_lj.setText(expeninfo.LJ);
			et_yf.setText(expeninfo.YF);
			et_wplwf.setText(expeninfo.WPLWF);
			et_fysm.setText(expeninfo.FYSM);
			et_fycdr.setText(expeninfo.FYCDR);
			// Keeping the record's bearer ID means a resave without a new pick keeps the original
			// bearer instead of falling back to the logged-in user.
			staffsprID = expeninfo.FYCDRID;
			et_fycdbm.setText(expeninfo.FYCDBM);

			et_tbtime.setText(expeninfo.AddTime);
			et_tbname.setText(expeninfo.AddUserName);
			lin_tbxx.setVisibility(View.VISIBLE);

			// When loaded, FJ holds a JSON list of ExpensesFile. At submit it is replaced by
			// comma-joined IDs.
			if (!expeninfo.FJ.equals("")) {
				List<ExpensesFile> fujians = gson.fromJson(expeninfo.FJ,
						new TypeToken<List<ExpensesFile>>() {
						}.getType());
				adapter_fujian.resetData(fujians);
			}

		} else if (mode.equals("已使用")) {

			expeninfo = gson.fromJson(getIntent().getStringExtra("detail"),
					ExpensesRCInfo.class);
			et_fyrq.setText(AAADateUtil.getWeekTime(expeninfo.ExpensesDate));
			et_zxf.setText(expeninfo.ZXF);
			et_zj.setText(expeninfo.ZJ);
			et_qt.setText(expeninfo.QT);
			et_sdf.setText(expeninfo.SDF);
			et_lj.setText(expeninfo.LJ);
			et_yf.setText(expeninfo.YF);
			et_wplwf.setText(expeninfo.WPLWF);
			et_fysm.setText(expeninfo.FYSM);
			et_fycdr.setText(expeninfo.FYCDR);
			et_fycdbm.setText(expeninfo.FYCDBM);

			et_tbtime.setText(expeninfo.AddTime);
			et_tbname.setText(expeninfo.AddUserName);
			lin_tbxx.setVisibility(View.VISIBLE);
			et_fyrq.setEnabled(false);
			et_zxf.setEnabled(false);
			et_zj.setEnabled(false);
			et_qt.setEnabled(false);
			et_sdf.setEnabled(false);
			et_lj.setEnabled(false);
			et_yf.setEnabled(false);
			et_wplwf.setEnabled(false);
			btn_tjfj.setEnabled(false);
			et_fysm.setEnabled(false);
			et_fycdr.setEnabled(false);
			et_fycdbm.setEnabled(false);

			rel_tjfj.setVisibility(View.GONE);
			et_fyrq.setHint("");
			et_zxf.setHint("");
			et_zj.setHint("");
			et_qt.setHint("");
			et_sdf.setHint("");
			et_lj.setHint("");
			et_yf.setHint("");
			et_wplwf.setHint("");

			et_fysm.setHint("");

			if (!expeninfo.FJ.equals("")) {
				List<ExpensesFile> fujians = gson.fromJson(expeninfo.FJ,
						new TypeToken<List<ExpensesFile>>() {
						}.getType());
				adapter_fujian.resetData(fujians);
			}
		}
	}

	/**
	 * Each check is a separate if on view identity, so exactly one branch matches a given click.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_date) {
			// 确定、保存
			initScfj();
		}
		if (v == btn_tjfj) {
			// 上传附件
			PhotoDialog photoDialog = new PhotoDialog(myActivity) {

				@Override
				protected void onPaths(List<String> data) {
					for (String str1 : data) {
						File file = new File(str1);
						ExpensesFile fujian = new ExpensesFile();
						fujian.Name = file.getName();
						fujian.path = file.getPath();
						adapter_fujian.addData(fujian);
					}
				}
			};
			photoDialog.setHideManagerElection(false);
			photoDialog.setSystemManager(true);
			photoDialog.show();
		}

		if (v == et_fyrq) {
			// 选择日期
			showDateDialog();
		}
		if (v == et_fycdr) {
			// 费用承担人
			Intent it = new Intent(this, Choosespr.class);
			it.putExtra("type", "spr");
			it.putExtra("title", "常用费用承担人");
			// Request code 4 is matched in onActivityResult.
			startActivityForResult(it, 4);
		}
		if (v == et_fycdbm) {
			// 费用承担部门
			ShowDialog.showToast(this, "费用承担部门不可更改，请选择费用承担人！");
		}
	}

	// 新建提交
	private void addExpense() {
		// Sends the whole expeninfo as JSON under "rcfy". Index -1 tells MTsdaks this is a submit,
		// not a delete.
		MessageRequest request = new MessageRequest(
				"expenses/expenses.asmx/AddRCFY");
		request.add("rcfy", gson.toJson(expeninfo));

		mTsdaks = new MTsdaks(-1);
		mTsdaks.execute(request);
	}

	// 修改提交
	private void updateExpense() {
		// Index -2 is also negative, so MTsdaks shows the same success dialog as for a new record.
		MessageRequest request = new MessageRequest(
				"expenses/expenses.asmx/UpdateRCFY");
		request.add("rcfy", gson.toJson(expeninfo));

		mTsdaks = new MTsdaks(-2);
		mTsdaks.execute(request);
	}

	// 前先判断附件是否有上传到服务器，没有则上传，接着提交表单数据
	private void initScfj() {
		loadingDialog = new LoadingDialog(myActivity);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (uploadTask != null) {
					uploadTask.cancel(true);
				}
			}
		});
		loadingDialog.show();

		// 解析页面UI附件列表（可能再次修改，增添了新的附件），逐个上传到服务器，再提交，因上传是异步的，在上传结果中在提交表单数据
		fujianList.clear();
		for (ExpensesFile fuj : adapter_fujian.getList()) {
			fujian model = new fujian();
			model.ID = fuj.ID;
			model.Type = "0";
			model.Name = fuj.Name;
			model.File = fuj.path;
			fujianList.add(model);
		}
		// 开启循环，递归上传是否完整

		setPostFujian();
	}

	/**
	 * Each call uploads only the first entry without an ID and returns. UploadFileTask calls this
	 * method again on success. Example: with [A(ID), B, C], the first call uploads B showing 2/3,
	 * the next uploads C showing 3/3, and the third finds none and submits.
	 */
	private void setPostFujian() {
		for (int i = 0; i < fujianList.size(); i++) {
			fujian fujian = fujianList.get(i);
			if (TextUtils.isEmpty(fujian.ID)) {
				// 需要上传的
				loadingDialog
						.setMsg(String.format("正在上传附件：%1$d/%2$d", i + 1, fujianList.size()));
				uploadTask = new UploadFileTask();
				uploadTask.execute(gson.toJson(fujian), String.valueOf(i));
				return;
			}
		}
		// 等待上传完成开始递交数据
		expeninfo.ExpensesDate = et_fyrq.getText().toString()
				.substring(0, 10);
		expeninfo.ZXF=et_zxf.getText().toString();
		expeninfo.ZJ = et_zj.getText().toString();
		expeninfo.QT = et_qt.getText().toString();
		expeninfo.SDF = et_sdf.getText().toString();
		expeninfo.LJ = et_lj.getText().toString();
		expeninfo.YF = et_yf.getText().toString();
		expeninfo.WPLWF = et_wplwf.getText().toString();
		expeninfo.FYSM = et_fysm.getText().toString();
		expeninfo.FYCDR = et_fycdr.getText().toString();
		expeninfo.FYCDBM = et_fycdbm.getText().toString();
		UserInfo userInfo = gson.fromJson(
				CommonMethod_Share.getLogin_Resp(this),
				UserInfo.class);
		// 录入人 AddUser
		expeninfo.AddUser = userInfo.id;
		// With no cost bearer picked in Choosespr or kept from the edited record, the logged-in
		// user is recorded as the bearer.
		if(staffsprID.equals("")){
			expeninfo.FYCDRID = userInfo.id;//费用承担人ID
		}else{
			expeninfo.FYCDRID = staffsprID;
		}
		// FJ becomes the IDs of all attachments joined by commas, e.g. "12,15", replacing the JSON
		// it held when loaded.
		List<String> payfj = new ArrayList<String>();
		for (fujian fui : fujianList) {
			payfj.add(fui.ID);
		}
		expeninfo.FJ = TextUtils.join(",", payfj);

		// Closed before submitting because MTsdaks shows its own progress dialog.
		loadingDialog.dismiss();
		if (mode.equals("新建")) {// 待提交
			addExpense();
		} else if (mode.equals("修改")) {
			updateExpense();
		}
	}

	/**
	 * Only an OK result for request 4 is used. The department always follows the chosen bearer,
	 * which is why the department field only shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 4) {
			// 常用费用承担人
			staffsprID = data.getStringExtra("staffsprid");
			staffsprName = data.getStringExtra("staffsprname");
			staffsprBM = data.getStringExtra("staffsprbm");
			et_fycdr.setText(staffsprName);
			et_fycdbm.setText(staffsprBM);
		}
	}

	// 以下是 日期时间选择器============
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	/**
	 * The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
	 */
	DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String time = fmtDateAndTime.format(dateAndTime.getTime());
			et_fyrq.setText(AAADateUtil.getWeekTime(time));
		}
	};

	/**
	 *
	 * 选择日期
	 *
	 */
	private void showDateDialog() {
		// Seeds the picker with the date already shown, so it opens on the current choice rather
		// than on today.
		Date date = AAADateUtil
				.getShotDateFromStr(et_fyrq.getText().toString().substring(0, 10));
		dateAndTime.setTime(date);
		MyDataPickerDialog dialog = new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		return;
	}

	// 以上是 日期时间选择器============

	private String getPath(Uri imgUri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(imgUri.getScheme())) {
			try {
				Cursor cursor = getContentResolver().query(imgUri, proj, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(imgUri
				.getScheme())) {
			return imgUri.getPath();
		}
		return path;
	}

	/**
	 *
	 * 上传单个文件，完毕后继续开始上传 通用
	 *
	 *
	 */
	class UploadFileTask extends AsyncTask<String, Integer, MessageResponse> {
		private int index;
		private fujian fujian;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected MessageResponse doInBackground(String... params) {
			index = Integer.valueOf(params[1]);
			fujian = GsonUtil.GsonToBean(params[0], fujian.class);
			
			List<fujian> fujians = new ArrayList<fujian>();
			fujian.File=CommonClass.getBest64(myActivity,fujian.File);
			fujians.add(fujian);

			// Sends a one-element list under "Files" together with the current user's ID as FQRID.
			MessageRequest request = new MessageRequest(
					"expenses/expenses.asmx/Upload");
			request.add("Files", GsonUtil.GsonString(fujians));
			request.add("FQRID", CommonMethod_Share.getUserId(Fybx_rcfy_xq.this)
					.toString());
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout and which
				// ends the upload chain.
				return MyHttpReq.GetReturnMsg(request, Fybx_rcfy_xq.this);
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
					// 提交不成功，不再执行递归
					ShowDialog.showAlert(myActivity, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// 成功返回了上传的文件的ID
					fujian.ID = result.message;
					fujianList.set(index, fujian);

					// 注：上传成功才继续递归下次上传
					setPostFujian();
				} else {
					// On failure the chain stops and the server's message is shown, so nothing is
					// submitted.
					loadingDialog.dismiss();
					ShowDialog.showAlert(myActivity, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传提交
	 *
	 */
	class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;
		private int index;

		public MTsdaks(int index) {
			this.index = index;
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Fybx_rcfy_xq.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse result) {
			try {
				// This dialog is created in onPreExecute.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Fybx_rcfy_xq.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {

					// A delete removes the row and sets RESULT_OK while the screen stays open.
					if (index >= 0) {
						ShowDialog.showToast(myActivity, "附件删除成功!");
						adapter_fujian.removeData(index);
						setResult(RESULT_OK);
					} else {
						// A submit shows a confirmation that finishes the activity with RESULT_OK
						// when 确定 is tapped.
						final MyAlertDialog mad = new MyAlertDialog(
								Fybx_rcfy_xq.this);
						mad.setMessage("提交成功");
						mad.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mad.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
						mad.show();
					}

				} else {
					ShowDialog.showAlert(Fybx_rcfy_xq.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Shows this task's own progress dialog; cancelling it cancels the task through the
		 * mTsdaks field.
		 */
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(myActivity);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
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

	// 下载任务
	DownLoadTask downloadTask;

	/**
	 * params[0] is the file URL and params[1] the cache path to write to.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();

				// The dialog can be cancelled by back but not by an outside touch; cancelling
				// stops the download task.
				downLoadingDialog = new DownLoadDialog(Fybx_rcfy_xq.this,
						"正在下载...\t\t0%");
				downLoadingDialog.setCancelable(true);
				downLoadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									downloadTask.cancel(true);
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

		// 参数1：url，参数2：本地存储路径
		@Override
		protected File doInBackground(String... params) {

			OutputStream out = null;
			InputStream in = null;
			File file = null;
			try {

				file = new File(params[1]);

				// An existing file is deleted and recreated so a partial earlier download is not
				// left in it.
				if (file.exists() && file.isFile()) {
					// 有这个文件，但是文件可能下载到一半，此时需要删除文件
					file.delete();
				}
				// 创建新文件
				file.createNewFile();

				String data;
				// Backslashes become slashes, e.g. "files\a.pdf" becomes "files/a.pdf".
				data = params[0].replace("\\", "/");
				URL url = new URL(data);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				in = urlConnection.getInputStream();
				// 获取http数据长度
				long fileLength;
				try {
					// The content length is the divisor for the progress percentage.
					fileLength = urlConnection.getContentLength();
				} catch (Exception e) {
					return null;
				}

				out = new FileOutputStream(file);
				long bytesRead = 0;
				int bytesWritten;
				byte[] buffer = new byte[1024 * 4];

				// Copies in 4 KB chunks. Progress is bytesRead / fileLength × 100, truncated: 8192
				// of 20000 bytes gives 40.
				while (true) {
					bytesWritten = in.read(buffer);
					if (bytesWritten == -1) {
						break;

					}
					out.write(buffer, 0, bytesWritten);

					bytesRead += bytesWritten;
					// bytesRead是已读取的字节总数
					float bl = (float) bytesRead / (float) fileLength;
					publishProgress((int) (bl * 100));
				}
				out.flush();

			} catch (Exception e2) {
				if (file != null) {
					file.delete();
				}
				return null;
			} finally {
				try {

					// A close failure makes the result null, which is reported as a failure.
					out.close();
				} catch (Exception e2) {
					// 关闭失败视为下载失败
					file = null;
				}

			}
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			// Null gives the timeout alert, a zero-length file gives the failure alert, and
			// anything else is opened.
			downLoadingDialog.dismiss();
			if (result == null) {
				ShowDialog.showAlert(Fybx_rcfy_xq.this, "访问超时！请重试！");
			} else if (result.length() == 0) {
				ShowDialog.showAlert(Fybx_rcfy_xq.this, "文件下载失败，请重试！");
			} else {
				CommonMethod_1.openFile(result, Fybx_rcfy_xq.this);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				downLoadingDialog.setTv("正在下载...\t\t" + values[0] + "%");
				downLoadingDialog.setProValue(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by DownLoadTask's callbacks to show, update and dismiss the progress dialog.
	 */
	DownLoadDialog downLoadingDialog;

}
