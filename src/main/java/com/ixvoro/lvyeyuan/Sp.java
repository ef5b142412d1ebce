/*
 * Shows one approval request and lets the current user submit a decision on it. On creation the
 * activity asks the coordination service for the item's details through SpdReq. The response fills
 * labels, a WebView, an image viewer, an attachment list and a list of earlier decisions, builds
 * the decision spinner, and only then reveals the submit button. Staff choosers started with
 * startActivityForResult return the next approver and the readers, and the form viewer's result
 * sets isckbxd, which submitting requires. SpTask posts the opinion, the decision, the chosen
 * staff and an optional Base64 voice recording, while DownLoadTask saves attachments into the
 * cache folder and opens them.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.Photo.MyPhotoView;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FileModel;
import com.ixvoro.lvyeyuan.message.ImgModel;
import com.ixvoro.lvyeyuan.message.Info;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.SpModel;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.MyListView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * Activity for a single approval item. The request number arrives as the "Number" intent extra and
 * is used both for loading the details and for the submission.
 */
public class Sp extends ActivityBase {
    private static final int RESULT_GZRZHIS = 7;
    private Button sp_bt_bxd;
    private TextView tv_type;
    private TextView sp_tv_xth;
    private TextView tv_zt;
    private TextView tv_subman;
    private TextView tv_subtime;
    WebView et_mode_detail2;
    private TextView tv_zyr;
    private TextView tv_addzyr;
    private TextView tv_spradd;
    EditText et_yj;
    Spinner spinner;
    /**
     * Gate for the spinner listener. Selecting "通过并继续" opens the approver chooser only while this
     * is true, and every selection sets it back to false.
     */
    boolean DYC;
    Button btn_Submit;
    private RelativeLayout tv_spraddrl;
    private TextView tv_sp_bfly;
    private TextView tv_sp_ly;
    LoadingDialog progressDialog;
    DownLoadDialog downLoadingDialog;
    private AAComAdapter<FileModel> adapter_fujian;
    private AAComAdapter<SpModel> adapter_spr;
    private MyListView mListviewSpr;
    private MyListView mListviewFj;
    private TextView tv_notice_fujianSh;
    private LinearLayout ll_notice_fujian;
    private MyPhotoView mPhotoview;
    /**
     * One Gson instance shared by both AsyncTasks, for the response body and the stored login
     * info.
     */
    private Gson gson = new Gson();//Gson解析
    /**
     * Built once per activity from a timestamp. The recorder writes this file, the play button
     * checks that it exists, and SpTask reads it for upload.
     */
    private String VoicePath;//录音文件
    private LayoutInflater layoutInflater;
    private LinearLayout lin_sp_bxd;
    /**
     * Holds the "Number" extra, or null when the intent has none.
     */
    private String reqnumber;
    SpTask spTask;
    DownLoadTask dlt;
    /**
     * Static, so one player is shared by every Sp instance and by the static helpers below;
     * playRadio stops it and replaces it.
     */
    private static MediaPlayer mediaPlayer;
    private String LY;      //录音内容
    Info info;
    /**
     * Must be true before submitting. It is set when the details report FormType "0", or when the
     * form viewer started with request code 19 returns RESULT_OK.
     */
    boolean isckbxd;

    /**
     * Request code for the reader chooser (Choosezyr), handled in onActivityResult.
     */
    private final int Staff_Select_Code_1 = 3;
    private String staffzyrName = "";
    private String staffzyrID = "";
    private String staffsprID;
    private String staffsprName;
    /**
     * Request code for the approver chooser (Choosespr), used by the spinner listener and by
     * uploadData.
     */
    private final int Staff_Select_Code_2 = 4;
    /**
     * Reader summary from the details (info.ZY), kept so that picked reader names are appended to
     * it rather than replacing it.
     */
    private String zyrspqk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.FEATURE_CUSTOM_TITLE has to be requested before setContentView, and the title
        // layout can only be applied after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sp);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv_title_show = (TextView) findViewById(R.id.tv_title_show);
        tv_title_show.setText("审批");
        mediaPlayer = new MediaPlayer();
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Path is getlyyPath + "/voice" + yyyyMMddHHmmss + ".mp3", so every opening of the screen
        // gets a new recording file.
        VoicePath = CommonMethod_1.getlyyPath() + File.separator + "voice" + sdf.format(d) + ".mp3";
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        btn_Submit = CommonMethod_1.initButtonTitle(this);
        btn_Submit.setText("提交");
        // Kept hidden until SpdReq has loaded the details and filled the spinner, so nothing can
        // be submitted against an empty form.
        btn_Submit.setVisibility(View.GONE);

        // Views must exist before initData starts the request whose callback fills them, and
        // before initListener attaches handlers to them.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        lin_sp_bxd = (LinearLayout) findViewById(R.id.lin_sp_bxd);
        // The expense-form section stays hidden until the details decide whether this item has a
        // form.
        lin_sp_bxd.setVisibility(View.GONE);
        sp_bt_bxd = (Button) findViewById(R.id.sp_bt_bxd);

        tv_type = (TextView) findViewById(R.id.sp_tv_type);
        sp_tv_xth = (TextView) findViewById(R.id.sp_tv_xth);
        tv_zt = (TextView) findViewById(R.id.sp_tv_zt);
        tv_subman = (TextView) findViewById(R.id.sp_tv_submitman);
        tv_subtime = (TextView) findViewById(R.id.sp__tv_date);
        et_mode_detail2 = (WebView) findViewById(R.id.sp_et_detail_mode2);
        tv_zyr = (TextView) findViewById(R.id.sp_tv_zyr);
        tv_addzyr = (TextView) findViewById(R.id.sp_bt_zyr);
        tv_sp_bfly = (TextView) findViewById(R.id.tv_sp_bfly);
        tv_sp_ly = (TextView) findViewById(R.id.tv_sp_ly);
        spinner = (Spinner) findViewById(R.id.sp_add_sp);
        et_yj = (EditText) findViewById(R.id.sp_et_yj);
        tv_notice_fujianSh = (TextView) findViewById(R.id.tv_notice_fujianSh);
        ll_notice_fujian = (LinearLayout) findViewById(R.id.ll_notice_fujian);
        tv_spraddrl = (RelativeLayout) findViewById(R.id.tv_spraddrl);
        tv_spradd = (TextView) findViewById(R.id.tv_spradd);
        // The approver label appears only once a next approver has been picked in
        // onActivityResult.
        tv_spraddrl.setVisibility(View.GONE);
        tv_spradd.setVisibility(View.GONE);
        mListviewSpr = (MyListView) findViewById(R.id.listview_spr);
        mListviewFj = (MyListView) findViewById(R.id.listview_fj);
        mPhotoview = (MyPhotoView) findViewById(R.id.photoview);

        adapter_fujian = new AAComAdapter<FileModel>(myActivity, R.layout.fujian_item) {
            @Override
            public void convert(AAViewHolder mHolder, FileModel item) {
                // Rows are numbered from 1, so position 0 with name "a.pdf" shows "附件1：a.pdf". The
                // delete icon is hidden because attachments here are read-only.
                mHolder.setText(R.id.tv_fj_row, String.format("附件%1$d：%2$s", mHolder.getPosition()+1, item.Name));
                ImageView img = (ImageView) mHolder.getImage(R.id.img_del);
                img.setVisibility(View.GONE);
            }
        };
        mListviewFj.setAdapter(adapter_fujian);

        mListviewFj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking an attachment opens a cached non-empty copy if one exists; otherwise
                // the file is downloaded first.
                FileModel item = adapter_fujian.getItem(position);
                dlt = new DownLoadTask();
                // The server-supplied name is joined to the cache path, so the containment check
                // below rejects names that resolve outside that folder, such as ones containing
                // "..".
                String path = CommonClass.getCacheFilesPath() + File.separator + item.Name;
                File file_temp = new File(path);
                if (!isInsideCacheFolder(file_temp)) {
                    ShowDialog.showAlert(Sp.this, "文件下载失败，请重试！");
                    return;
                }
                if (!file_temp.exists()) {
                    dlt.execute(item.Url, path);
                } else {
                    // A zero-length cached file counts as a failed earlier download, so it is
                    // deleted and fetched again.
                    if (file_temp.length() == 0) {
                        file_temp.delete();
                        dlt.execute(item.Url, path);
                    } else
                        CommonMethod_1.openFile(file_temp,Sp.this);
                }
            }
        });

        adapter_spr = new AAComAdapter<SpModel>(myActivity, R.layout.spqk_row) {
            @Override
            public void convert(AAViewHolder mHolder, final SpModel bean) {
                // One text block per earlier decision: handler name and state, then the opinion
                // and the time.
                mHolder.setText(R.id.tv_spqk_row, bean.JBRName + ":" + bean.State + "\n审批意见：" + bean.YJ + "\n审批时间：" + bean.SJ);
                TextView tv_spqk_openly = (TextView) mHolder.getView(R.id.tv_spqk_openly);
                // The play button appears only when LY is non-empty and LYSize is above 1. Both
                // other branches set GONE explicitly, so the result never depends on the row's
                // earlier state.
                if (bean.LY.length() > 0) {
                    if (bean.LYSize > 1) {
                        tv_spqk_openly.setVisibility(View.VISIBLE);
                        tv_spqk_openly.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playRadio(bean.LYUrl, Sp.this);
                            }
                        });
                    } else
                        tv_spqk_openly.setVisibility(View.GONE);
                } else
                    tv_spqk_openly.setVisibility(View.GONE);

            }
        };
        mListviewSpr.setAdapter(adapter_spr);
    }

    /**
     * Compares canonical paths, which resolve ".." and links. For example, base "/cache" becomes
     * "/cache/", so "/cache/a.pdf" passes while "/cache2/a.pdf" and "/cache/../x" fail. The added
     * separator is what stops a sibling folder with the same prefix from matching. Any IOException
     * counts as outside.
     */
    private static boolean isInsideCacheFolder(File file) {
        try {
            String base = new File(CommonClass.getCacheFilesPath()).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initData() {
        reqnumber = getIntent().getStringExtra("Number");
        if (reqnumber == null) {
            MessageRequest request = new MessageRequest("coordination/coordination.asmx/Info");
            request.add("Number", getIntent().getStringExtra("Number"));
            SpdReq spdReq = new SpdReq();
            // Starts the detail load in the background; the results arrive in SpdReq.onPostExecute
            // on the UI thread.
            spdReq.execute(new MessageRequest[]{request});
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any new decision discards the approver picked earlier and hides its label,
                    // so that approver is not sent along with a different decision.
                    staffsprID = "";
                    staffsprName = "";
                    tv_spraddrl.setVisibility(View.GONE);
                    tv_spradd.setVisibility(View.GONE);
                    if (DYC == true) {
                        if (spinner.getSelectedItem().toString().equals("通过并继续")) {
                            Intent intent = new Intent(Sp.this, Choosespr.class);
                            intent.putExtra("type", "spr");
                            intent.putExtra("title", "审批常用人员");
                            startActivityForResult(intent, Staff_Select_Code_2);
                        }
                    }
                    DYC = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    staffsprID = "";
                    staffsprName = "";
                    tv_spraddrl.setVisibility(View.GONE);
                    tv_spradd.setVisibility(View.GONE);
                }
            });
        } else {
            MessageRequest request = new MessageRequest("coordination/coordination.asmx/Info");
            request.add("Number", reqnumber);
            SpdReq spdReq = new SpdReq();
            // Same Info request and spinner handling as above, but keyed by the number read from
            // the intent.
            spdReq.execute(new MessageRequest[]{request});
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing here means the approver must be picked again after every change of
                    // decision.
                    staffsprID = "";
                    staffsprName = "";
                    tv_spraddrl.setVisibility(View.GONE);
                    tv_spradd.setVisibility(View.GONE);
                    if (DYC == true) {
                        if (spinner.getSelectedItem().toString().equals("通过并继续")) {
                            Intent intent = new Intent(Sp.this, Choosespr.class);
                            intent.putExtra("type", "spr");
                            intent.putExtra("title", "审批常用人员");
                            startActivityForResult(intent, Staff_Select_Code_2);
                        }
                    }
                    DYC = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    staffsprID = "";
                    staffsprName = "";
                    tv_spraddrl.setVisibility(View.GONE);
                    tv_spradd.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initListener() {
        sp_bt_bxd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the form viewer with the form type, number and form list. A RESULT_OK
                    // under code 19 marks the form as viewed. Before the details load, info is
                    // null, and the resulting exception is caught and only printed.
                    Intent intent = new Intent(Sp.this, Bxdck_web.class);
                    intent.putExtra("type", info.FormType);
                    intent.putExtra("typeurl", "num=" + info.Number);
                    intent.putExtra("fmlsit", info.FormList);
                    startActivityForResult(intent,19);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is blocked until the form has been viewed; for FormType "0" this flag
                // is already true.
                if(isckbxd)
                {
                    uploadData();
                }else
                    ShowDialog.showAlert(Sp.this, "未查看报销单内容，请查看！");
            }
        });
        tv_addzyr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader choice comes back under Staff_Select_Code_1.
                Intent intent = new Intent(Sp.this,Choosezyr.class);
                startActivityForResult(intent,Staff_Select_Code_1);
            }
        });
        tv_sp_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMethod();
            }
        });
        tv_sp_bfly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the user's own recording only if the recorder has created the file.
                if (CommonMethod_1.isFileExist(VoicePath)) {
                    playRadio(VoicePath,Sp.this);
                } else
                    ShowDialog.showAlert(Sp.this, "请录音");
            }
        });
    }
    private void uploadData() {
        // "通过并继续" needs a next approver. With none picked, the chooser opens instead of
        // submitting, and the user presses submit again afterwards. Every decision also needs a
        // non-empty opinion; for example, "退回" with an empty opinion only shows a toast.
        if(spinner.getSelectedItem().toString().equals("通过并继续"))
        {
            if(staffsprID.equals("")){
                startActivityForResult(new Intent(Sp.this, Choosespr.class).putExtra("type", "spr")
                        .putExtra("title", "审批常用人员"), Staff_Select_Code_2);}
            else {
                if (!TextUtils.isEmpty(CommonMethod_1.getStrFrEdit(et_yj))) {
                    spTask = new SpTask();
                    spTask.execute();
                } else
                    ShowDialog.showToast(this, "请输入审批意见！");
            }
        }
        else{
            if(!TextUtils.isEmpty(CommonMethod_1.getStrFrEdit(et_yj))){
                spTask = new SpTask();
                spTask.execute();
            }
            else
                ShowDialog.showToast(this, "请输入审批意见！");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
            // Cancelled or failed child screens are ignored, so earlier picks and the viewed flag
            // are kept.
            if (resultCode == RESULT_OK) {
                if (requestCode == 19) {
                    isckbxd = true;
                }
                if (requestCode == Staff_Select_Code_1) {
                    // A new reader pick replaces the previous ids and names; the label shows the
                    // server summary followed by the new names.
                    staffzyrID = intent.getStringExtra("staffzyrid");
                    staffzyrName = intent.getStringExtra("staffzyrname");
                    tv_zyr.setText(zyrspqk + staffzyrName);
                }
                if (requestCode == Staff_Select_Code_2) {
                    staffsprID = intent.getStringExtra("staffsprid");
                    staffsprName = intent.getStringExtra("staffsprname");
                    // An empty id from the chooser is treated as no approver, so the label is
                    // hidden again.
                    if (!staffsprID.equals("")) {
                        tv_spradd.setText("审批人：" + staffsprName);
                        tv_spraddrl.setVisibility(View.VISIBLE);
                        tv_spradd.setVisibility(View.VISIBLE);
                    } else {
                        staffsprID = "";
                        staffsprName = "";
                        tv_spraddrl.setVisibility(View.GONE);
                        tv_spradd.setVisibility(View.GONE);
                    }
                }
            }
        }

    private void audioMethod() {
        // The recording dialog writes to VoicePath, the same file the play button and SpTask use.
        new RecordDialog(this, VoicePath).show();
    }

    /**
     * totalSceond is the clip length in seconds with one decimal, as computed in playRadio.
     */
    private static void playRecord(double totalSceond, Activity activity) {
        new PlayDialog(activity, totalSceond).show();
    }

    /**
     * Stops the shared player if there is one and always returns true.
     */
    public static boolean stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        return true;
    }

    /**
     * prepare() is synchronous, so the duration is already known when the playback dialog opens.
     * Any earlier clip is stopped before a new player takes over.
     */
    public static void playRadio(String playUrl, Activity activity) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(playUrl);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // getDuration is in milliseconds, so 12345 ms becomes 12.345 s and rounds half-up to
            // 12.3.
            BigDecimal b = new BigDecimal((double) mediaPlayer.getDuration() * 1.00 / 1000.0);
            double duration = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            playRecord(duration, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提交
    class SpTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageRequest request = new MessageRequest("coordination/coordination.asmx/SP");
            String Number = getIntent().getStringExtra("Number");
            if(reqnumber==null)
                request.add("Number", Number);
            else
                request.add("Number", reqnumber);
            Log.i("tab",Number);
            // The user's display name comes from the login response JSON stored under
            // "Login_Resp".
            UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Sp.this, "Login_Resp"), UserInfo.class);
            request.add("UserId", CommonMethod_Share.getUserId(Sp.this));//用户id
            request.add("UserName", userInfo.FName);//用户
            request.add("YJ", CommonMethod_1.getStrFrEdit(et_yj));//意见
            // The spinner label itself is sent as the decision result.
            request.add("JG", spinner.getSelectedItem().toString());//结果
            request.add("SPRID", staffsprID);//审批人ID
            request.add("SPRName", staffsprName);//审批人Name
            request.add("ZYRIDs", staffzyrID);//指阅人ID
            request.add("ZYRNames", staffzyrName);//指阅人Name
            byte[] readFile = CommonMethod_1.readFile(VoicePath,Sp.this);//录音
            // Audio is attached only when more than 2 bytes were read. A missing or near-empty
            // recording sends an empty LY, for example 0 bytes gives "".
            if(readFile.length>2)
                request.add("LY", Base64.encode(readFile));
            else
                request.add("LY", "");

            try {
                // Any exception becomes null, which onPostExecute reports as a timeout.
                MessageResponse resp = MyHttpReq.GetReturnMsg(request,Sp.this);
                return resp;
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
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(Sp.this, "访问超时！请重试！");
                } else {
                    // On success, the confirmation's button returns RESULT_OK to the caller and
                    // closes this screen. On failure, the server's message is shown.
                    if (result.success.equals("true")) {
                        final MyAlertDialog mad = new MyAlertDialog(Sp.this);
                        mad.setMessage("提交成功");
                        mad.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                                mad.dismiss();
                            }
                        });
                        mad.show();
                    } else {
                        ShowDialog.showAlert(Sp.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new LoadingDialog(Sp.this);
                progressDialog.setCancelable(true);
                // Cancelling the dialog cancels the task through the spTask field, which
                // uploadData assigns to this task before execute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        spTask.cancel(true);
                    }
                });
                progressDialog.setMsg("正在提交数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the URL in params[0] to the file path in params[1], and returns the file, or null
     * on failure.
     */
    class DownLoadTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            File file = null;
            FileOutputStream outStream = null;
            try {
                file = new File(params[1]);
                // Any existing file is replaced by a new empty one before the transfer starts.
                if (file.exists() && file.isFile())
                    file.delete();
                file.createNewFile();
                // Backslashes in the stored URL become forward slashes, for example
                // "files\doc.pdf" becomes "files/doc.pdf".
                String urlStr = params[0].replace("\\", "/");
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream inStream = conn.getInputStream();

                long length;
                try {
                    // The reported content length is the denominator for the progress percentage.
                    length = conn.getContentLength();
                } catch (Exception e) {
                    return null;
                }
                try {
                    outStream = new FileOutputStream(file);
                } catch (Exception e) {
                    return null;
                }
                int readTemp = 0;
                byte[] DataFile = new byte[4096];
                int readLen;
                try {
                    while ((readLen = inStream.read(DataFile)) != -1) {
                        readTemp += readLen;
                        outStream.write(DataFile, 0, readLen);
                        try {
                            // Percentage of bytes received: 2048 of 8192 gives 25.
                            this.publishProgress((int) ((float) readTemp / length * 100.0F));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // If reading fails, the partial file is deleted so that a later click
                    // downloads it again.
                    file.delete();
                    return null;
                }
                outStream.flush();
                return file;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    outStream.close();
                } catch (Exception e) {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // Null means the transfer failed; an empty file gets its own alert; anything else is
            // opened with the system handler.
            downLoadingDialog.dismiss();
            if (result == null) {
                ShowDialog.showAlert(Sp.this, "访问超时！请重试！");
            } else {
                if (result.length() == 0)
                    ShowDialog.showAlert(Sp.this, "文件下载失败，请重试！");
                else
                    CommonMethod_1.openFile(result,Sp.this);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // Progress is shown both as text and on the bar.
                downLoadingDialog.setTv("正在下载..." + "\t\t" + values[0] + "%");
                downLoadingDialog.setProValue(values[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                downLoadingDialog = new DownLoadDialog(Sp.this, "正在下载..." + "\t\t" + "0%");
                downLoadingDialog.setCancelable(true);
                // Cancelling the dialog cancels the task through the dlt field, which the
                // attachment click handler assigns before execute.
                downLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            dlt.cancel(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Touching outside the dialog does not close it; only the back key cancels,
                // because the dialog is cancelable.
                downLoadingDialog.setCanceledOnTouchOutside(false);
                downLoadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the approval details; params[0] is the Info request built in initData.
     */
    class SpdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                MessageResponse resp = MyHttpReq.GetReturnMsg(params[0],Sp.this);
                return resp;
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
                // The loading dialog is dismissed before the result is checked.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(Sp.this, "访问超时！请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // The response message holds the Info JSON, and its SP, Img and File
                        // fields are JSON strings in turn, each parsed into its own list.
                        info = gson.fromJson(result.message, Info.class);
                        List<SpModel> spList = gson.fromJson(info.SP, new TypeToken<List<SpModel>>() {
                        }.getType());
                        List<ImgModel> listIMG = gson.fromJson(info.Img, new TypeToken<List<ImgModel>>() {
                        }.getType());
                        List<FileModel> listFile = gson.fromJson(info.File, new TypeToken<List<FileModel>>() {
                        }.getType());

                        sp_tv_xth.setText("审批号：" + info.Number);
                        tv_type.setText("业务类型：" + info.TempName);
                        tv_zt.setText("状态：" + info.State);
                        tv_subman.setText(info.FQRName);
                        tv_subtime.setText(info.FQSJ);
                        // JavaScript is enabled on the WebView, and the HTML body from FQNR is
                        // loaded as UTF-8.
                        et_mode_detail2.getSettings().setJavaScriptEnabled(true);
                        et_mode_detail2.getSettings().setDefaultTextEncodingName("utf-8");
                        et_mode_detail2.loadData(info.FQNR, "text/html; charset=UTF-8", null);

                        String[] s = null;
                        // The stored role decides the decision choices, but only for items that
                        // have a form.
                        String role = CommonMethod_Share.getUserRole(ActivityBase.myActivity).RoleName;
                        // FormType "0" means there is no form to view, so the flag starts true and
                        // all three decisions are offered. Otherwise the form section appears and
                        // must be opened first. Only the roles "财务部" and "总裁" also get "审批完成";
                        // everyone else gets continue or return.
                        if (info.FormType.equals("0"))
                        {
                            isckbxd=true;
                            lin_sp_bxd.setVisibility(View.GONE);
                            s = new String[]{"通过并继续", "审批完成", "退回"};
                        }
                        else
                        {
                            isckbxd=false;
                            lin_sp_bxd.setVisibility(View.VISIBLE);
                            if (role.equals("财务部") || role.equals("总裁")) {
                                s = new String[]{"通过并继续", "审批完成", "退回"};
                            } else if (!role.equals("财务部") && !role.equals("总裁")) {
                                s = new String[]{"通过并继续", "退回"};
                            }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Sp.this, R.layout.sp_spinner_tv, s);
                        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        spinner.setAdapter(adapter);
                        // Kept as the prefix for reader names picked later.
                        zyrspqk = info.ZY;
                        tv_zyr.setText(info.ZY);
                        // Images are shown by URL in the photo view, which is hidden when the list
                        // is empty.
                        if (listIMG.size() > 0) {
                            mPhotoview.setVisibility(View.VISIBLE);
                            List<String> lisPath = new ArrayList<String>();
                            for (ImgModel item : listIMG) {
                                lisPath.add(item.Url);
                            }
                            mPhotoview.setHttpImage(lisPath, false);
                        } else
                            mPhotoview.setVisibility(View.GONE);
                        // The attachment header and list are shown only when there are files.
                        if (listFile.size() > 0) {
                            ll_notice_fujian.setVisibility(View.VISIBLE);
                            tv_notice_fujianSh.setVisibility(View.VISIBLE);
                            adapter_fujian.resetData(listFile);
                        } else {
                            ll_notice_fujian.setVisibility(View.GONE);
                            tv_notice_fujianSh.setVisibility(View.GONE);
                        }
                        // The decision history is replaced only when the response has entries.
                        if(spList.size()>0)
                        {
                            adapter_spr.resetData(spList);
                        }
                        // Reached only after every step above succeeds; any exception earlier
                        // leaves the submit button hidden.
                        btn_Submit.setVisibility(View.VISIBLE);
                    } else {
                        ShowDialog.showAlert(Sp.this, result.message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new LoadingDialog(Sp.this);
                // Cancelling only closes the dialog. The request keeps running, and onPostExecute
                // still fills the screen when it finishes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
