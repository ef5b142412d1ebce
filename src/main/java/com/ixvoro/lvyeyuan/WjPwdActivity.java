/*
 * A forgotten-password screen where the user requests an SMS code for a phone number and then
 * signs in with that code. One click listener sends the get-code button to GetYzm and the login
 * button to YzmLogin. Both are AsyncTasks that post a MessageRequest through MyHttpReq and share a
 * single LoadingDialog. A successful code request starts a countdown on the button. A successful
 * login saves the returned user data to shared preferences, then opens PwdSetting or, if the
 * response carries an update URL, offers a download. DownLoadTask writes the package to disk, and
 * OpenAPK starts installation, coming back through onActivityResult when permission or
 * installation does not complete.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.CountDownButtonHelper;
import com.ixvoro.lvyeyuan.util.DeviceIdUitl;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WjPwdActivity extends ActivityBase {
	private TextView title;
	private Button btn_left, btn_right;

	/**
	 * The cancel listeners set in each task's onPreExecute reach the running task through these
	 * fields, so a field must be assigned before execute is called, as initGetYzm and initYzmLogin
	 * do.
	 */
	GetYzm getYzm;
	YzmLogin yzmLogin;
	Gson gson;
	/**
	 * Both network tasks share this LoadingDialog, and each one resets its message and cancel
	 * listener before showing it.
	 */
	private LoadingDialog progressDialog;
	// 手机号，验证码；
	private EditText et_phone, et_yzm;
	private Button btn_getyzm, btn_login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉了原生的标题，调用自己的标题；
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and setFeatureInt after it, or
        // the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 定义标题
        setContentView(R.layout.activity_wj_pwd);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
 
		// 绑定标题；
        title = (TextView) findViewById(R.id.tv_title_show);
		title.setText("忘记密码");
		CommonMethod_1.initMainWithoutTitle(this);
		
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		btn_left.setText("返回");
		btn_left.setVisibility(View.VISIBLE);
		// The back button uses the same listener as the form buttons, and the listener tells them
		// apart by reference.
		btn_left.setOnClickListener(onClick);
		initVariable();
		initView();
		
	}

	private void initVariable() {
		gson=new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		et_phone=(EditText) findViewById(R.id.et_wjpwd_phone);
		et_yzm=(EditText) findViewById(R.id.et_wjpwd_yzm);
		btn_getyzm=(Button) findViewById(R.id.btn_wjpwd_getyzm);
		btn_login=(Button) findViewById(R.id.btn_wjpwd_login);
		
		btn_getyzm.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
	}
	/**
	 * The handler compares the clicked view by identity with each button, so for any given view
	 * only one of the three independent checks matches.
	 */
	View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==btn_getyzm){
				// Only emptiness is checked here, and any non-empty text is sent as the UserName.
				if(!TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
					initGetYzm();
				}else{
					ShowDialog.showToast(WjPwdActivity.this, "请输入手机号！");
				}
			}
			
			if(v==btn_login){
				// Only the code field is checked here; initYzmLogin reads the phone field again,
				// so whatever it holds at that moment is sent.
				if(!TextUtils.isEmpty(CommonClass.getEditText(et_yzm))){
					initYzmLogin();
				}else{
					ShowDialog.showToast(WjPwdActivity.this, "请输入验证码！");
				}

			}

			if(v==btn_left){
				finish();
			}
		}
		
	};
	/**
	 * A new GetYzm is built on every click because an AsyncTask instance can be executed only
	 * once.
	 */
	protected void initGetYzm() {
	
		MessageRequest req = new MessageRequest(
				"Staff/Staff.asmx/SendCheckCode");
		req.add("UserName", CommonClass.getEditText(et_phone));
		
		getYzm=new GetYzm();
		getYzm.execute(req);
		
	}
	class GetYzm extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse resp = null;
			try {
				// Any exception, a network failure included, turns into a null response, and
				// onPostExecute reports that as a timeout.
				resp = MyHttpReq.GetReturnMsg(params[0], WjPwdActivity.this);
			} catch (Exception e1) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(WjPwdActivity.this, "访问超时，请重试！");
				} else {
					// success is compared with the string "true"; any other value shows the
					// server's message as a toast.
					if (result.success.equals("true")) {
						// The countdown helper takes over the button and its retry text, and the
						// finish listener below re-enables the button and restores the green
						// background.
						CountDownButtonHelper c = new CountDownButtonHelper(
								btn_getyzm, "重新获取验证码", 300, 1);

						c.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

							@Override
							public void finish() {
								btn_getyzm.setEnabled(true);
								btn_getyzm.setBackgroundColor(getResources()
										.getColor(R.color.green));
							}
						});
						c.start();
						
					} else {
						ShowDialog.showToast(WjPwdActivity.this,
								result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the loading dialog cancels the running task through
								// the getYzm field; after cancel, AsyncTask calls onCancelled
								// instead of onPostExecute, so no result is shown.
								getYzm.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取验证码...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The login request sends the phone, the code, the app type, the installed version code, the
	 * device model, and the first entry from DeviceIdUitl as UDID.
	 */
	protected void initYzmLogin() {
		
		MessageRequest req = new MessageRequest(
				"Staff/Staff.asmx/LoginBySms2");
		req.add("UserName", CommonClass.getEditText(et_phone));
		req.add("SmsCheckCode", CommonClass.getEditText(et_yzm));
		req.add("AppType", "android");	
		req.add("NowVersion", CommonClass.getNewVersionCode(this.getPackageName(),this));
		req.add("MobileType", android.os.Build.MODEL);
		
        String IMEI=DeviceIdUitl.getDevicesID(myActivity)[0];
        req.add("UDID", IMEI);

		yzmLogin=new YzmLogin();
		yzmLogin.execute(req);
		
	}
	class YzmLogin extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse resp = null;
			try {
				resp = MyHttpReq.GetReturnMsg(params[0], WjPwdActivity.this);
			} catch (Exception e1) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(WjPwdActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						
						// On success, message holds the user JSON; it is parsed into UserInfo and
						// also stored unparsed as Login_Resp by saveData.
						final UserInfo uInfo = gson.fromJson(
								result.message, UserInfo.class);
						saveData(result.message, uInfo.id, uInfo.AccountID);
						
						CommonMethod_Share.setToShare(WjPwdActivity.this,
								"MSG_QX", uInfo.IsSmsAudit);
						CommonMethod_Share.setToShare(WjPwdActivity.this, 
								"PHONE", uInfo.FMobilePhone);
						
						//判断是否有新版本：
						//没有新版本就去设置密码，否则弹框提示更新；
						String newapk = uInfo.NewVersionUrl;
						// An empty NewVersionUrl means no update is offered, so PwdSetting opens
						// with the flag and the entered code for the next step.
						if (newapk.equals("")) {
							
							Intent intent=new Intent(WjPwdActivity.this,PwdSetting.class);
							intent.putExtra("flag", "设置密码");
							intent.putExtra("yzm", CommonClass.getEditText(et_yzm));
							startActivity(intent);
							
						} else {
							final MyAlertDialog mad1 = new MyAlertDialog(WjPwdActivity.this);
							mad1.setTitle("更新提醒");
							mad1.setMessage("新版本特性：\n" + uInfo.NewVersionInfo);
							// The download task is kept in dt so the download dialog's cancel
							// listener can stop it.
							mad1.setPositiveButton("下载新版本", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mad1.dismiss();
									dt = new DownLoadTask();
									dt.execute(uInfo.NewVersionUrl);
								}
							});
							mad1.setNegativeButton("不更新", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mad1.dismiss();
									// Declining the update routes by role count. With exactly one
									// role, it is saved as JSON under UserRole and Main opens;
									// with several, ChoseRoles opens; with none, the user stays on
									// this screen.
									if (uInfo.UserRoleList.size() == 1) {
										CommonMethod_Share.setToShare(WjPwdActivity.this, "UserRole",
												GsonUtil.GsonString(uInfo.UserRoleList.get(0)));
										Intent mainIntent = new Intent(WjPwdActivity.this,
												Main.class);
										startActivity(mainIntent);
									} else if (uInfo.UserRoleList.size() > 1) {
										startActivity(new Intent(WjPwdActivity.this, ChoseRoles.class));
									}
								}
							});
							mad1.show();
						}

						
					} else {
						ShowDialog.showToast(WjPwdActivity.this,
								result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								yzmLogin.cancel(true);
							}
						});
				progressDialog.setMsg("正在登录...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Saves the full login response, the user id and the account id under three separate keys for
	 * other screens to read.
	 */
	private void saveData(String LoginResp, String userID, String accountID) {
		CommonMethod_Share.setToShare(this, "Login_Resp",
				LoginResp);
		CommonMethod_Share.setToShare(this,
				"User_Id", userID);
		CommonMethod_Share.setToShare(this,
				"AccountID", accountID);

	}
	/**************************** 自动更新应用 *******************************/
	DownLoadDialog downLoadingDialog;
	DownLoadTask dt;
	private String apkpath = "";

	/**
	 * Starts installation of the file at apkpath; the download task sets apkpath before calling
	 * this.
	 */
	public void OpenAPK() {
		try {
			String optionStr;
			// 首先判断版本，高版本需要去设置权限；
			boolean isallow = true;
			// From Android O on, installing from the app needs the unknown-sources permission, so
			// the check runs only on those versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				if (!getPackageManager().canRequestPackageInstalls()) 
					isallow=false;
			if (!isallow) {
				optionStr = "安装失败：";
				// Clickpos is bound to the first label, "取消", and shows the manual-install hint.
				// Clickneg is bound to "设置权限" and opens the settings page with request code 777.
				ShowDialog.showTwoBtn(myActivity, optionStr,
						"手机安全限制，自动安装应用需要打开未知来源权限，请去设置中开启权限！", 
						"取消", "设置权限",new ShowDialog.showTwoBtnfaec(){
							@Override
							public void Clickpos() {
								initDialog();
							}
	
							@Override
							public void Clickneg() {
								Intent intent=new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,Uri.parse("package:"+ myActivity.getPackageName()));
								startActivityForResult(intent,777);
							}});
				
			} else {
				// With permission granted, the system installer opens on the URI that CommonClass
				// builds for apkpath, under request code 908.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(CommonClass.getUri(myActivity,apkpath),
						"application/vnd.android.package-archive");
				startActivityForResult(intent, 908);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the package path so the user can install by hand; confirming asks ScreenManager to pop
	 * all activities except one.
	 */
	private void initDialog() {
		ShowDialog.showTwoBtn(myActivity, "安装提示", "自动安装失败，请选择安装包手动安装！安装包路径："+apkpath, 
				"确定", "",new ShowDialog.showTwoBtnfaec(){
			@Override
			public void Clickpos() {
				ScreenManager.getScreenManager()
				.popAllActivityExceptOne();
			}

			@Override
			public void Clickneg() {
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked here, so every return from the installer shows the retry
		// prompt. Confirming runs OpenAPK again, and cancelling shows the manual-install path.
		if (requestCode == 908) {
			String optionStr = "安装提示";
			ShowDialog.showTwoBtn(myActivity, optionStr,
					"软件未安装成功，确定重新安装？", "确定", "取消",new ShowDialog.showTwoBtnfaec(){
						@Override
						public void Clickpos() {
							OpenAPK();
						}

						@Override
						public void Clickneg() {
							initDialog();
						}});
		}
		// Coming back from the permission settings runs OpenAPK again; it re-checks the permission
		// and, if still missing, shows the same dialog.
		if(requestCode==777){
			OpenAPK();
		}
	}
	/**************************** 自动更新应用 *******************************/
	// 下载安装包任务
	class DownLoadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params0) {

			String DownLoadUrl = params0[0];
			File f = null;
			OutputStream out = null;
			// 创建一个URL对象
			URL mURL;
			try {
				String name = WjPwdActivity.this.getString(R.string.app_name);
				// The target is the APK directory plus the app name plus ".apk"; an existing file
				// there is deleted and recreated, so every download starts from an empty file.
				String path = CommonClass.getApkPath() + File.separator + name
						+ ".apk";
				f = new File(path);
				if (f.exists()) {
					if (f.isFile())
						f.delete();
				}
				f.createNewFile();
				mURL = new URL(DownLoadUrl);
				// 打开连接
				HttpURLConnection conn;
				conn = (HttpURLConnection) mURL.openConnection();

				InputStream is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length, and that value then
				// becomes the divisor below.
				long total = 1;
				try {
					total = conn.getContentLength();
				} catch (Exception e) {
					e.printStackTrace();
				}
				out = new FileOutputStream(f);

				int numRead = 0;
				long totalRead = 0;

				byte[] buffer = new byte[4096];
				while ((numRead = is.read(buffer)) != -1) {
					out.write(buffer, 0, numRead);
					totalRead += numRead;
					try {
						// 更新进度条
						publishProgress((int) (((totalRead / (float) total)) * 100));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (out != null)
					out.flush();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

			}
			// The file is returned even when the transfer throws. onPostExecute reads null as a
			// timeout and a zero-length file as a failed download.
			return f;
		}

		// 设置进度
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 更新界面
			try {
				// Progress runs on the UI thread, so the dialog text and bar can be updated
				// directly.
				downLoadingDialog.setTv("正在下载...\t\t" + values[0] + "%");
				downLoadingDialog.setProValue(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(File result) {
			try {
				downLoadingDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(WjPwdActivity.this, "访问超时！请重试！");
				} else if (result.length() == 0) {
					ShowDialog.showAlert(WjPwdActivity.this,
						"安装文件下载失败，请重试！");
				} else {
					// apkpath is stored so that OpenAPK, initDialog and the retries from
					// onActivityResult all use the same file.
					apkpath = result.getPath();
					OpenAPK();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// 在任务执行前显示进度条
		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				// A new dialog is built for each download. Cancelling it stops the task through
				// dt, while touching outside it does not dismiss it.
				downLoadingDialog = new DownLoadDialog(WjPwdActivity.this, "正在下载...\t\t"
						+ "0%");
				downLoadingDialog.setCancelable(true);
				downLoadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									dt.cancel(true);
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
}
