/*
 * Shows one coordination item, fetched by the intent's "Number" extra, and lets the user sign for
 * it with an optional opinion. onCreate reads the Title and State extras to decide whether signing
 * is offered. initView wires the attachment and approval adapters. initData starts SpdReq, which
 * fills the header, HTML body, images, attachments and approval rows from the Info response. The
 * sign button runs SpTask against the QS endpoint and, on success, returns RESULT_OK and closes.
 * Attachments go through DownLoadTask into the cache folder, and approval recordings play through
 * a static MediaPlayer shared by playRadio and stopPlay.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Knowledge extends ActivityBase {
    private MyListView mListviewSpr, mListviewFj;
    private MyPhotoView mPhotoview;
    private LinearLayout lin_sp_bxd;
    private WebView et_mode_detail;
    private TextView sp_tv_xth, tv_type, tv_zt, tv_subman, tv_subtime, tv_zyr;
    private Gson gson = new Gson();
    private Button sp_bt_bxd;
    private AAComAdapter<SpModel> adapter_spr;
    private AAComAdapter<FileModel> adapter_fujian;
    private LinearLayout ll_qsyj, ll_notice_fujian;
    private TextView tv_notice_fujianSh;
    private EditText et_qsyj;
    /**
     * Static, so one player is shared by every instance; playRadio replaces it on each play and
     * stopPlay stops whichever one is current.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Both come from the intent; together they decide whether the sign button and the opinion box
     * are shown.
     */
    private String State,Title;
    /**
     * Kept on the activity so DownLoadTask's progress and post-execute callbacks can reach the
     * dialog it created.
     */
    DownLoadDialog downLoadingDialog;
    /**
     * Null until SpdReq succeeds; the form button's click handler reads it.
     */
    Info info;
    /**
     * Holds the most recent download so the download dialog's cancel listener cancels that task.
     */
    DownLoadTask dlt;
    Button btn_Submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_knowledge);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView Title_TV=(TextView)findViewById(R.id.tv_title_show);
        btn_Submit=CommonMethod_1.initButtonTitle(this);
        btn_Submit.setText("签收");
        // Title must be supplied, because the equals calls below dereference it.
        Title=getIntent().getStringExtra("Title");
        Title_TV.setText(Title);
        // 首页审批消息和推送打开签收时不带 State：该事项待签收
        State=getIntent().hasExtra("State")?getIntent().getStringExtra("State"):"待处理";
        // The button is hidden for the two record titles and for any state other than pending;
        // initView repeats the same three-way test for the opinion box, so the two must be kept in
        // step.
        if(Title.equals("审批记录"))btn_Submit.setVisibility(View.GONE);
        else if(Title.equals("退回记录"))btn_Submit.setVisibility(View.GONE);
        else if(!State.equals("待处理"))btn_Submit.setVisibility(View.GONE);
        // Each new activity overwrites the shared static player.
        mediaPlayer=new MediaPlayer();
        initView();
        initData();
        initListener();
    }
    private void initView() {
        lin_sp_bxd = (LinearLayout) findViewById(R.id.lin_sp_bxd);
        lin_sp_bxd.setVisibility(View.GONE);
        sp_bt_bxd = (Button) findViewById(R.id.sp_bt_bxd);
        tv_type = (TextView) findViewById(R.id.sp_tv_type);
        tv_zt = (TextView) findViewById(R.id.sp_tv_zt);
        tv_subman = (TextView) findViewById(R.id.sp_tv_submitman);
        tv_subtime = (TextView) findViewById(R.id.sp__tv_date);
        sp_tv_xth = (TextView) findViewById(R.id.sp_tv_xth);
        et_mode_detail = (WebView) findViewById(R.id.sp_et_detail_mode);
        et_qsyj = (EditText) findViewById(R.id.dzy_et_yj);
        tv_zyr= (TextView) findViewById(R.id.sp_tv_zyr);
        ll_qsyj = (LinearLayout) findViewById(R.id.ll_dzy_qsyj);
        tv_notice_fujianSh = (TextView) findViewById(R.id.tv_notice_fujianSh);
        ll_notice_fujian = (LinearLayout) findViewById(R.id.ll_notice_fujian);
        if(Title.equals("审批记录"))ll_qsyj.setVisibility(View.GONE);
        else if(Title.equals("退回记录"))ll_qsyj.setVisibility(View.GONE);
        else if(!State.equals("待处理"))ll_qsyj.setVisibility(View.GONE);
        else  ll_qsyj.setVisibility(View.VISIBLE);
        mListviewSpr = (MyListView) findViewById(R.id.listview_spr);
        mListviewFj = (MyListView) findViewById(R.id.listview_fj);
        mPhotoview = (MyPhotoView) findViewById(R.id.photoview);

        // Rows are numbered from 1: the item at position 0 named "a.pdf" shows as 附件1：a.pdf. The
        // delete icon is hidden because this view only reads attachments.
        adapter_fujian = new AAComAdapter<FileModel>(myActivity, R.layout.fujian_item) {
            @Override
            public void convert(AAViewHolder holder, FileModel mp) {
                holder.setText(R.id.tv_fj_row, String.format("附件%1$d：%2$s", holder.getPosition() + 1, mp.Name));
                holder.getImage(R.id.img_del).setVisibility(View.GONE);
            }
        };
        mListviewFj.setAdapter(adapter_fujian);
        mListviewFj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FileModel mp = adapter_fujian.getItem(position);
                // A new task is created on every tap because an AsyncTask can run only once; the
                // field is replaced so the cancel listener targets it.
                dlt = new DownLoadTask();
                // The file name comes from the server response and is appended to the cache folder
                // path.
                String path = CommonClass.getCacheFilesPath() + File.separator + mp.Name;
                File file = new File(path);
                // A name such as "../x" resolves outside the cache folder after canonicalisation,
                // so the download is refused with the failure alert.
                if (!isInsideFolder(new File(CommonClass.getCacheFilesPath()), file)) {
                    ShowDialog.showAlert(Knowledge.this, "文件下载失败，请重试！");
                    return;
                }
                // A non-empty cached file is opened directly. A zero-length file is treated as an
                // earlier failed download, deleted and fetched again.
                if (!file.exists()) {
                    dlt.execute(mp.Url, path);
                } else {
                    if (file.length() == 0) {
                        file.delete();
                        dlt.execute(mp.Url, path);
                    } else CommonMethod_1.openFile(file, myActivity);
                }
            }
        });
        // Each approval row shows name:state, the opinion and the time. The play link appears only
        // when LY is non-empty and LYSize is above 1, so LYSize 1 hides it.
        adapter_spr = new AAComAdapter<SpModel>(myActivity, R.layout.spqk_row) {
            @Override
            public void convert(AAViewHolder holder, final SpModel bean) {
                holder.setText(R.id.tv_spqk_row, bean.JBRName + ":" + bean.State + "\n审批意见：" + bean.YJ +
                        "\n审批时间：" + bean.SJ);
                TextView tv_openly = (TextView) holder.getView(R.id.tv_spqk_openly);
                if (bean.LY.length() > 0) {
                    if (bean.LYSize > 1) {
                        tv_openly.setVisibility(View.VISIBLE);
                        tv_openly.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playRadio(bean.LYUrl, myActivity);
                            }
                        });
                    } else {
                        tv_openly.setVisibility(View.GONE);
                    }
                } else {
                    tv_openly.setVisibility(View.GONE);
                }
            }
        };
        mListviewSpr.setAdapter(adapter_spr);
    }

    /**
     * The item number from the intent is the only parameter of the Info request; SpdReq handles
     * the response.
     */
    private void initData() {
        String number = getIntent().getStringExtra("Number");
        MessageRequest request = new MessageRequest("coordination/coordination.asmx/Info");
        request.add("Number", number);
        new SpdReq().execute(new MessageRequest[]{request});
    }
    private void initListener(){
        // If tapped before SpdReq has filled info, the null access throws inside the try and is
        // only printed.
        sp_bt_bxd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Knowledge.this, Bxdck_web.class);
                    intent.putExtra("type", info.FormType);
                    // Passes the query fragment "num=<Number>", for example "num=A12".
                    intent.putExtra("typeurl", "num" + "=" + info.Number);
                    intent.putExtra("fmlsit", info.FormList);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task runs per tap; the field lets the loading dialog's cancel listener
                // reach it.
                spTask = new SpTask();
                spTask.execute(new MessageRequest[]{});
            }
        });
    }
    SpTask spTask;
    /**
     * Builds its own QS request and ignores its arguments: Number from the intent, the current
     * user id and the opinion text.
     */
    class SpTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... arg0) {
            MessageRequest request = new MessageRequest("coordination/coordination.asmx/QS");
            request.add("Number", getIntent().getStringExtra("Number"));
            request.add("UserId", CommonMethod_Share.getUserId(Knowledge.this));
            request.add("YJ", CommonMethod_1.getStrFrEdit(et_qsyj));
            // Any exception becomes null, which onPostExecute reports as a timeout.
            MessageResponse rsp = null;
            try {
                rsp = MyHttpReq.GetReturnMsg(request, Knowledge.this);
            } catch (Exception e) {
                rsp = null;
            }
            return rsp;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            try {
                if (progressDialog != null) progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(Knowledge.this, "访问超时！请重试！");
                } else {
                    // success is compared as the string "true"; on any other value the server's
                    // message is shown.
                    if (result.success.equals("true")) {
                        final MyAlertDialog mad = new MyAlertDialog(Knowledge.this);
                        mad.setMessage("签收成功");
                        mad.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reports RESULT_OK to the starting activity before closing, then
                                // dismisses the dialog.
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                mad.dismiss();
                            }
                        });
                        mad.show();
                    } else {
                        ShowDialog.showAlert(Knowledge.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new LoadingDialog(Knowledge.this);
                // Back cancels the task with interruption; a cancelled AsyncTask skips
                // onPostExecute.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
     * Loads the item details. It sends only req[0], so at least one request must be passed.
     */
    class SpdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... req) {
            MessageResponse rsp = null;
            try {
                rsp = MyHttpReq.GetReturnMsg(req[0], Knowledge.this);
            } catch (Exception e) {
                rsp = null;
            }
            return rsp;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            try {
                // The dialog is dismissed before the result is checked, on both success and
                // failure.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(Knowledge.this, "访问超时！请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // message holds the Info JSON, whose SP, Img and File fields are
                        // themselves JSON strings parsed into lists below. Gson returns null for a
                        // null string, and the later size() calls then throw into the outer catch.
                        info = gson.fromJson(result.message, Info.class);
                        Log.i("---------", "加载模板内容");
                        List<SpModel> spmlist = gson.fromJson(info.SP, new TypeToken<List<SpModel>>() {
                        }.getType());
                        List<ImgModel> imglist = gson.fromJson(info.Img, new TypeToken<List<ImgModel>>() {
                        }.getType());
                        List<FileModel> fjlist = gson.fromJson(info.File, new TypeToken<List<FileModel>>() {
                        }.getType());
                        Log.i("---------", "加载模板内容");
                        sp_tv_xth.setText("审批号："+info.Number);
                        tv_type.setText("业务类型："+info.TempName);
                        tv_zt.setText("状态："+info.State);
                        tv_subman.setText(info.FQRName);
                        tv_subtime.setText(info.FQSJ);
                        // FormType "0" means there is no linked form; any other value shows the
                        // form button.
                        if (info.FormType.equals("0"))lin_sp_bxd.setVisibility(View.GONE); else lin_sp_bxd.setVisibility(View.VISIBLE);
                        et_mode_detail.getSettings().setJavaScriptEnabled(true);
                        et_mode_detail.getSettings().setDefaultTextEncodingName("utf-8");
                        // The body HTML (FQNR) is rendered with JavaScript enabled.
                        et_mode_detail.loadData(info.FQNR, "text/html; charset=UTF-8", null);
                        Log.i("---------", "加载模板内容");
                        tv_zyr.setText(info.ZY);
                        // Image URLs are collected in response order for the photo view.
                        if (imglist.size() > 0) {
                            mPhotoview.setVisibility(View.VISIBLE);
                            List<String> downloadUrlList = new ArrayList<String>();
                            for (ImgModel img : imglist) {
                                downloadUrlList.add(img.Url);
                            }
                            mPhotoview.setHttpImage(downloadUrlList,false);
                        } else mPhotoview.setVisibility(View.GONE);
                        if (fjlist.size() > 0){ ll_notice_fujian.setVisibility(View.VISIBLE); tv_notice_fujianSh.setVisibility(View.VISIBLE); adapter_fujian.resetData(fjlist); } else {ll_notice_fujian.setVisibility(View.GONE); tv_notice_fujianSh.setVisibility(View.GONE);}
                        // The approval list is reset only when non-empty; an empty list leaves the
                        // adapter's current rows.
                        if (spmlist.size() > 0) adapter_spr.resetData(spmlist);
                    } else {
                        ShowDialog.showAlert(Knowledge.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new LoadingDialog(Knowledge.this);
                // Cancelling this dialog only closes it; the request keeps running and still fills
                // the views when it finishes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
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
     * Takes params[0] as the URL and params[1] as the target path. It returns the written file, or
     * null on any failure.
     */
    class DownLoadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // Starts at 0%; onProgressUpdate rewrites both the text and the bar.
                downLoadingDialog = new DownLoadDialog(Knowledge.this, "正在下载...\t\t" + 0 + "%");
                downLoadingDialog.setCancelable(true);
                downLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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

        @Override
        protected File doInBackground(String... params) {
            File file = null;
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                file = new File(params[1]);
                // The download always starts from an empty file at the target path.
                if (file.exists() && file.isFile()) file.delete();
                file.createNewFile();
                // Backslashes become forward slashes, so "files\\a.pdf" becomes "files/a.pdf".
                params[0] = params[0].replace("\\", "/");
                URL askUrl = new URL(params[0]);
                urlConnection = (HttpURLConnection) askUrl.openConnection();
                is = urlConnection.getInputStream();
                // total is the Content-Length, which is -1 when the server omits it, making the
                // computed percentage negative. Otherwise 8192 of 16384 bytes gives
                // (8192/16384)*100 = 50.
                long total = urlConnection.getContentLength();
                os = new FileOutputStream(file);
                int ch;
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((ch = is.read(buffer)) != -1) {
                    os.write(buffer, 0, ch);
                    len += ch;
                    publishProgress((int) ((len / (float) total) * 100));
                }
                os.flush();
            } catch (Exception e) {
                // The partial file is removed and null is returned, which onPostExecute shows as a
                // timeout.
                if (file != null) file.delete();
                return null;
            } finally {
                try {
                    // A failed close returns null even after a full download. If the stream was
                    // never opened, the close throws, is caught and also yields null.
                    os.close();
                } catch (Exception e) {
                    return null;
                }
            }
            return file;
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

        @Override
        protected void onPostExecute(File file) {
            // This runs only when the task was not cancelled; on cancel the dialog has already
            // been closed by its own cancel.
            downLoadingDialog.dismiss();
            if (file == null) {
                ShowDialog.showAlert(Knowledge.this, "访问超时！请重试！");
            } else {
                // A zero-length result is reported as a failure and stays on disk; the next tap on
                // the row deletes it and retries.
                if (file.length() == 0)
                    ShowDialog.showAlert(Knowledge.this, "文件下载失败，请重试！");
                else CommonMethod_1.openFile(file, Knowledge.this);
            }
        }
    }
    /**
     * Stops the current shared player if there is one and always returns true.
     */
    public static boolean stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        return true;

    }
    /**
     * Compares canonical paths and appends a separator to the base, so "/cache/files2/x" is not
     * taken as inside "/cache/files". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows the playback dialog for a duration in seconds.
     */
    private static void playRecord(double duration, Activity myActivity) {
        PlayDialog pd = new PlayDialog(myActivity, duration);
        pd.show();
    }

    /**
     * Stops any previous clip, then prepares the new one synchronously on the calling thread,
     * which is the UI thread when a row's link is clicked. Failures are only printed, so no dialog
     * appears.
     */
    public static void playRadio(String path, final Activity myActivity) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Converts milliseconds to seconds rounded half-up to one decimal: 12345 ms becomes
            // 12.345 and then 12.3.
            double duration = mediaPlayer.getDuration() * 1.0;
            duration /= 1000;
            BigDecimal b = new BigDecimal(duration);
            duration = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            playRecord(duration, myActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
