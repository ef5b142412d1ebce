/*
 * Drives the sign-in screen. onCreate seeds a default server host and port in shared preferences,
 * wires the clicks and requests runtime permissions, and permissionSuccess then fills the form
 * from the saved name, DES-encoded password and line choice. Tapping login validates the two
 * fields and runs MTlogin, which sends a MessageRequest on a worker thread. On success it starts
 * AAAService, saves the returned user data and opens Main or ChoseRoles by role count. When the
 * reply carries a new-version URL, DownLoadTask fetches the package, isSignedLikeThisApp checks it
 * against the installed app, and OpenAPK hands it to the system installer, looping back through
 * onActivityResult on request codes 908 and 777.
 */
package com.ixvoro.lvyeyuan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.DESUtil;
import com.ixvoro.lvyeyuan.util.DeviceIdUitl;
import com.ixvoro.lvyeyuan.util.DownLoadDialog;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class Login extends ActivityBase implements View.OnClickListener {

    /**
     * Parses the JSON login message into UserInfo in MTlogin.onPostExecute.
     */
    Gson gson;
    /**
     * Kept in a field so the progress dialog's cancel listener can cancel the running login task.
     */
    MTlogin mTlogin;
    /**
     * Reassigned on each download-button press so the download dialog's cancel listener cancels
     * the current download.
     */
    DownLoadTask dt;

    /**
     * Created in initVariable, shown in MTlogin.onPreExecute and dismissed in its onPostExecute.
     */
    private LoadingDialog progressDialog;

    /**
     * Hint panel made visible when the server reports a network timeout; tapping it hides it and
     * records HTTP_Name_Tag.
     */
    private RelativeLayout rel_ts;
    private Button btn_login;
    private EditText username;
    private EditText password;
    /**
     * Read in saveData after a successful login: checked stores the password encoded, unchecked
     * clears the stored one.
     */
    private CheckBox cb_pwd;

    private TextView tv_xlqh;//线路切换

    private TextView tv_forgetpwd;//忘记密码

    /**
     * initView must run before initListener, because initListener attaches listeners to the views
     * it looks up. initPermission comes last, since its success path calls initData, which writes
     * to those views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initVariable();
        initAddr();
        initView();
        initListener();
        initPermission();
    }

    private void initPermission() {
        //权限
        LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
        lhm.put("存储权限", "软件更新/保存文档/照片等文件");
        lhm.put("电话权限", "读取手机识别码/软件版本等信息");
        lhm.put("相机权限", "拍摄照片/录像");
        lhm.put("麦克风权限", "录音/发送语音");
        lhm.put("位置权限", "获取位置信息");
        // Six permissions are requested with request code 2; the LinkedHashMap keeps the five
        // labels in the order they were put.
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        requestPermission(perms, lhm, 2);
    }

    @Override
    public void permissionSuccess(int permsRequestCode) {
        super.permissionSuccess(permsRequestCode);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-run on every resume so the address keys are present again if they were cleared while
        // this screen was paused.
        initAddr();
    }

    /**
     * The code relies on getFrShare returning a non-null string, since equals is called on it
     * directly. An empty IP_ADDR resets both host and port to the defaults whatever PORT_ADDR
     * holds; otherwise the stored pair is written back unchanged.
     */
    private void initAddr() {
        String IP_ADDR = CommonMethod_Share.getFrShare(this, "IP_ADDR");
        String PORT_ADDR = CommonMethod_Share.getFrShare(this, "PORT_ADDR");
        if (IP_ADDR.equals("")) {
            CommonMethod_Share.setToShare(this, "IP_ADDR", "203.0.113.10");
            CommonMethod_Share.setToShare(this, "PORT_ADDR", "70");
        } else {
            CommonMethod_Share.setToShare(this, "IP_ADDR", IP_ADDR);
            CommonMethod_Share.setToShare(this, "PORT_ADDR", PORT_ADDR);
        }
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        rel_ts = findViewById(R.id.rel_ts);
        btn_login = findViewById(R.id.btn_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        cb_pwd = findViewById(R.id.cb_pwd);
        tv_xlqh = findViewById(R.id.tv_xlqh);
        tv_forgetpwd = findViewById(R.id.tv_login_forgetpwd);
        tv_forgetpwd.setOnClickListener(this);
    }

    private void initListener() {
        btn_login.setOnClickListener(this);
        tv_xlqh.setOnClickListener(this);
        rel_ts.setOnClickListener(this);
    }

    private void initData() {
        // Both branches hide the hint panel, so at this point it never shows whether or not
        // HTTP_Name_Tag is set.
        if (TextUtils.isEmpty(CommonMethod_Share.getFrShare(this, "HTTP_Name_Tag"))) {
            rel_ts.setVisibility(View.GONE);
        } else {
            rel_ts.setVisibility(View.GONE);
        }
        String xlqh = CommonMethod_Share.getFrShare(this, "HTTP_Name");
        // An empty or 移动联通 line shows 移动联通 in the first colour and persists it, so a first launch
        // gets a stored value. Any other stored name is shown as it is, in the second colour.
        if (TextUtils.isEmpty(xlqh) || "移动联通".equals(xlqh)) {
            tv_xlqh.setText("移动联通");
            tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_ydlt));
            CommonMethod_Share.setToShare(this, "HTTP_Name", "移动联通");
        } else {
            tv_xlqh.setText(xlqh);
            tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_swdx));
        }
        String name = CommonMethod_Share.getFrShare(this, "Login_Name");
        String pwd = CommonMethod_Share.getFrShare(this, "Login_Pwd");

        if (!"".equals(name)) {
            username.setText(name);
        }
        if (!"".equals(pwd)) {
            // If decoding fails the password field stays empty, but the checkbox below is still
            // ticked because a stored value exists.
            try {
                password.setText(DESUtil.decode(pwd));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cb_pwd.setChecked(true);
        }
    }

    public void onClick(View v) {

        // The four view checks are independent ifs, and a click matches at most one of them.
        if (v == btn_login) {
            if (validate()) {
                // The name is stored before the request, so it is remembered even when login
                // fails. The raw password goes under Login_Pwd_WJM, a key separate from the
                // encoded Login_Pwd that saveData writes.
                CommonMethod_Share.setToShare(this, "Login_Name", CommonMethod_1.getStrFrEdit(username));
                CommonMethod_Share.setToShare(this, "Login_Pwd_WJM", CommonMethod_1.getStrFrEdit(password));
                login();
            }
        }
        if (v == tv_forgetpwd) {
            startActivity(new Intent(this, WjPwdActivity.class));
        }
        if (v == tv_xlqh) {
            // The toggle is driven by the label text. For example, a label of 移动联通 stores 省外电信,
            // and initData then redraws it in the second colour. A label matching neither value
            // stores nothing.
            if ("移动联通".equals(tv_xlqh.getText().toString())) {
                CommonMethod_Share.setToShare(this, "HTTP_Name", "省外电信");
            } else if ("省外电信".equals(tv_xlqh.getText().toString())) {
                CommonMethod_Share.setToShare(this, "HTTP_Name", "移动联通");
            }
            initData();
            ShowDialog.showToast(myActivity, "线路切换成功");
        }
        if (v == rel_ts) {
            rel_ts.setVisibility(View.GONE);
            CommonMethod_Share.setToShare(this, "HTTP_Name_Tag", "HTTP_Name_Tag");
        }

    }

    private void login() {
        String methodName = "Staff/Staff.asmx/Login";
        MessageRequest meReq = new MessageRequest(methodName);
        meReq.add("username", CommonMethod_1.getStrFrEdit(username));
        meReq.add("password", CommonMethod_1.getStrFrEdit(password));
        meReq.add("apptype", "android");
        meReq.add("nowversion", "5.9");
        meReq.add("mobiletype", android.os.Build.MODEL);
        // UDID takes the first element of the array DeviceIdUitl returns.
        meReq.add("UDID", DeviceIdUitl.getDevicesID(myActivity)[0]);
        // Assigned before execute, so the cancel listener set in onPreExecute can reach this task.
        mTlogin = new MTlogin();
        mTlogin.execute(meReq);
    }

    private boolean validate() {
        // The name is checked first, so only one toast shows when both fields are blank.
        if (TextUtils.isEmpty(CommonMethod_1.getStrFrEdit(username))) {
            ShowDialog.showToast(this, "用户名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(CommonMethod_1.getStrFrEdit(password))) {
            ShowDialog.showToast(this, "密码不能为空");
            return false;
        }
        return true;
    }


    /**
     * doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the UI thread,
     * so only they touch the dialog and views.
     */
    class MTlogin extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... req) {
            MessageResponse messageResponse = null;
            try {
                // Any exception becomes null, which onPostExecute handles the same way as a
                // network failure.
                messageResponse = MyHttpReq.GetReturnMsg(req[0], Login.this);
            } catch (Exception e) {
                messageResponse = null;
            }
            return messageResponse;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(MessageResponse result) {
            try {
                progressDialog.dismiss();
                if (result == null) {
                    // With no response, the network state name decides between the no-network
                    // alert and the timeout alert.
                    if (CommonClass.getNetworkStateName(Login.this).equals("当前无网络")) {
                        ShowDialog.showAlert(Login.this, "当前无网络，请检查网络设置后重试！");
                    } else {
                        ShowDialog.showAlert(Login.this, "访问超时！请重试！");
                    }
                } else {
                    if (result.success.equals("true")) {
                        Intent millIntent = new Intent(Login.this, AAAService.class);
                        // From Android 8.0 the platform limits starting background services, so
                        // startForegroundService is used there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Login.this.startForegroundService(millIntent);
                        } else {
                            Login.this.startService(millIntent);
                        }
                        CommonMethod_Share.setToShare(Login.this, "QHWD", "");
                        CommonMethod_Share.setToShare(Login.this, "QHWDSAVENAME", "");
                        // The message is JSON for UserInfo; the same raw text is saved under
                        // Login_Resp by saveData.
                        UserInfo uInfo = gson.fromJson(result.message, UserInfo.class);
                        CommonMethod_Share.setToShare(Login.this, "MSG_QX", uInfo.IsSmsAudit);
                        saveData(result.message, uInfo.id, uInfo.AccountID);
                        // An empty NewVersionUrl means no update is offered. One role is stored as
                        // JSON under UserRole, then Main opens and this screen finishes. More than
                        // one opens ChoseRoles with Login kept on the stack. Zero roles does
                        // nothing further.
                        if (uInfo.NewVersionUrl.equals("")) {
                            if (uInfo.UserRoleList.size() == 1) {
                                CommonMethod_Share.setToShare(Login.this, "UserRole",
                                        GsonUtil.GsonString(uInfo.UserRoleList.get(0)));
                                Intent il = new Intent(Login.this, Main.class);
                                startActivity(il);
                                finish();
                            } else if (uInfo.UserRoleList.size() > 1) {
                                Intent intent = new Intent(Login.this, ChoseRoles.class);
                                startActivity(intent);
                            }
                        } else {
                            // When an update is offered the login flow stops here. The single
                            // button starts the download, and Main is not opened.
                            final MyAlertDialog mad = new MyAlertDialog(Login.this);
                            mad.setTitle("更新提醒");
                            mad.setMessage("新版本特性：\n" + uInfo.NewVersionInfo);
                            mad.setPositiveButton("下载新版本",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mad.dismiss();
                                            // A fresh task is created on each press, because an
                                            // AsyncTask instance can be executed only once.
                                            dt = new DownLoadTask();
                                            dt.execute(uInfo.NewVersionUrl);
                                        }
                                    });
                            mad.show();
                        }
                    } else if (result.message.contains("访问网络超时")) {
                        rel_ts.setVisibility(View.VISIBLE);
                        ShowDialog.showAlert(myActivity, "请点击右下方切换网络");
                    } else {
                        ShowDialog.showAlert(myActivity, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            try {
                // Cancelling the dialog cancels the task; the task then receives onCancelled
                // instead of onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mTlogin.cancel(true);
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
     * Login_Resp, User_Id and AccountID are always overwritten. Login_Pwd follows the checkbox,
     * and an encoding failure leaves the previous value in place.
     */
    private void saveData(String msg, String id, String AccountID) {
        CommonMethod_Share.setToShare(this, "Login_Resp", msg);
        CommonMethod_Share.setToShare(this,"User_Id",id);
        CommonMethod_Share.setToShare(this,"AccountID",AccountID);
        if (cb_pwd.isChecked()) {
            try {
                CommonMethod_Share.setToShare(this, "Login_Pwd", DESUtil.encode(CommonMethod_1.getStrFrEdit(password)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                CommonMethod_Share.setToShare(this, "Login_Pwd", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaced by a new instance in every DownLoadTask.onPreExecute.
     */
    DownLoadDialog downLoadingDialog;
    /**
     * Set only after a download passes every check in DownLoadTask.onPostExecute, and empty until
     * then.
     */
    private String apkpath = "";

    /**
     * Returns true only if the archive parses, has signatures, declares this app's package name
     * and its signature set equals the installed one. The comparison is done as sets, so archive
     * [A, B] against installed [B, A] matches. Any exception returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void OpenAPK() {
        try {
            boolean isallow = true;//是否拥有安装未知来源应用权限 默认8.0以下为允许
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上版本需要动态获取未知来源安装应用权限且8.0以下此方法不存在
                // canRequestPackageInstalls exists only from Android 8.0, so older versions keep
                // the default of true.
                isallow = getPackageManager().canRequestPackageInstalls();
            }
            //安装应用
            if (isallow) {//8.0以下或者8.0及以上但已经有未知来源安装应用权限
                Intent apkInstall = new Intent(Intent.ACTION_VIEW);
                apkInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                apkInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                apkInstall.setDataAndType(CommonClass.getUri(myActivity, apkpath),
                        "application/vnd.android.package-archive");
                // Request 908 is treated as a failed install whatever result comes back;
                // onActivityResult offers a retry.
                this.startActivityForResult(apkInstall, 908);
            } else {//8.0及以上版本没有安装未知来源权限
                ShowDialog.showTwoBtn(myActivity, "安装失败：", "手机安全限制，自动安装应用需要打开未知来源权限，请去设置中开启权限！", "取消",
                        "设置权限", new ShowDialog.showTwoBtnfaec() {

                            @Override
                            public void Clickpos() {
                                initDialog();
                            }

                            @Override
                            public void Clickneg() {
                                // Opens this package's unknown-sources settings page. Its result,
                                // code 777, calls OpenAPK again to re-check the permission.
                                Intent it = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + myActivity.getPackageName()));
                                startActivityForResult(it, 777);
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        // Shows apkpath so the package can be installed by hand; confirming calls
        // popAllActivityExceptOne.
        ShowDialog.showTwoBtn(myActivity, "安装提示", "自动安装失败，请选择安装包手动安装！安装包路径：" + apkpath, "确定", "", new ShowDialog.showTwoBtnfaec() {

            @Override
            public void Clickpos() {
                ScreenManager.getScreenManager().popAllActivityExceptOne();
            }

            @Override
            public void Clickneg() {
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the installer returns, one dialog offers a retry through OpenAPK or falls back to
        // the manual-install message.
        if (requestCode == 908) {
            ShowDialog.showTwoBtn(myActivity, "安装提示", "软件未安装成功，确定重新安装？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {

                @Override
                public void Clickpos() {
                    OpenAPK();
                }

                @Override
                public void Clickneg() {
                    initDialog();
                }

            });
        }
        if (requestCode == 777) {
            OpenAPK();
        }
    }

    class DownLoadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... params) {
            HttpURLConnection connection;
            InputStream input = null;
            OutputStream output = null;
            File target = null;
            try {
                String url = params[0];
                String appname = getString(R.string.app_name);
                // The file name comes from app_name, so each download lands at one fixed path. An
                // older file is deleted and recreated first, so bytes from an earlier download
                // never remain.
                String path = CommonClass.getApkPath() + File.separator + appname + ".apk";
                target = new File(path);
                if (target.exists() && target.isFile()) {
                    target.delete();
                }
                target.createNewFile();
                connection = (HttpURLConnection) new URL(url).openConnection();
                input = connection.getInputStream();
                // Starts at 1, and this value is kept if getContentLength throws.
                long contentlength = 1;
                try {
                    contentlength = connection.getContentLength();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                output = new FileOutputStream(target);
                byte[] buffer = new byte[4 * 1024];
                int totalCount = 0;
                int bufLen = 0;
                while ((bufLen = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bufLen);
                    totalCount += bufLen;
                    try {
                        // Float division before scaling: 2048 of 8192 bytes gives 0.25 × 100 = 25.
                        int progress = (int) ((float) totalCount / contentlength * 100f);
                        publishProgress(progress);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returned even after a mid-transfer exception, so the file may be partial or empty;
            // onPostExecute checks its length and signature. It is null only if the failure
            // happened before target was assigned.
            return target;
        }

        @Override
        protected void onPostExecute(File result) {
            // The checks run in order. Null gives the timeout alert, zero length gives the
            // download alert, and a signature mismatch deletes the file. Only a package passing
            // all three sets apkpath and is installed.
            try {
                downLoadingDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(Login.this, "访问超时！请重试！");
                } else if (result.length() == 0) {
                    ShowDialog.showAlert(Login.this, "安装文件下载失败，请重试！");
                } else if (!isSignedLikeThisApp(result)) {
                    result.delete();
                    ShowDialog.showAlert(Login.this, "安装文件校验失败，请重试！");
                } else {
                    apkpath = result.getPath();
                    OpenAPK();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // values[0] is the percentage from doInBackground and drives both the label text
                // and the bar.
                downLoadingDialog.setTv("正在下载...\t\t" + values[0] + "%");
                downLoadingDialog.setProValue(values[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                downLoadingDialog = new DownLoadDialog(Login.this, "正在下载...\t\t0%");
                // The back key can cancel the dialog, which cancels dt. A touch outside the dialog
                // cannot cancel it.
                downLoadingDialog.setCancelable(true);
                downLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
