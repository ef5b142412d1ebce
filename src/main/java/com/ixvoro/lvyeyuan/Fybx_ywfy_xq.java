/*
 * Android screen for creating, editing or viewing one business expense record. Start-up reads the
 * logged-in user and, in edit or view mode, the record JSON passed in the intent. It then loads
 * two lists one after the other: first the expense types, then the user's customers, which fill
 * the two spinners. Attachments live in an adapter. They can be added from a photo dialog, deleted
 * on the server or locally, and opened from a download cache. Saving validates the form, uploads
 * each new attachment one at a time, fills expeninfo from the fields, and posts it as JSON to the
 * add or update service. The spinner indices, listIsNeed, fujianList and expeninfo are shared
 * across these steps.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.Photo.PhotoDialog;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CykhInfo;
import com.ixvoro.lvyeyuan.message.ExpensesBusinessInfo;
import com.ixvoro.lvyeyuan.message.ExpensesFile;
import com.ixvoro.lvyeyuan.message.ExpensesType;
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
import java.lang.reflect.Type;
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
 * The activity is also the click listener for the save button, the attach button, and the date,
 * bearer and department fields; onClick tells them apart by comparing the view reference.
 */
public class Fybx_ywfy_xq extends ActivityBase implements OnClickListener{
    private Button btn_date;
    /**
     * Comes from the intent extra "pd": "新建" creates, "修改" edits, and any other value shows a
     * read-only detail view with no save button.
     */
    private String mode;
    private EditText et_fyrq, et_fyje, et_fybm, et_fycdr, et_fycp;
    private Spinner et_fyxm, et_fywd;
    private EditText et_tbtime, et_tbname, et_bz;
    private Button btn_tjfj;
    private RelativeLayout rel_tjfj;
    private LinearLayout lin_wd, lin_tbxx;
    private TextView tv_bz;

    /**
     * staffsprID is set by the Choosespr result or copied from the edited record; when it is still
     * empty at save time, the logged-in user's id is used as the bearer id.
     */
    private String staffsprID = "", staffsprName = "", staffsprBM = "";

    private Gson gson;
    /**
     * In edit and view modes this is replaced by the record parsed from the intent, so its ID is
     * kept. At save time it is filled from the form and sent whole as "ywfy".
     */
    ExpensesBusinessInfo expeninfo = new ExpensesBusinessInfo();

    /**
     * Holds the IsNeed flag of each expense type in server order, without the placeholder, so
     * spinner position p reads index p - 1; "1" means an outlet and a product are required.
     */
    List<String> listIsNeed = new ArrayList<String>();
    /**
     * Labels for the expense type spinner, with the "请选择费用项目" placeholder at index 0.
     */
    List<String> listData = new ArrayList<String>();
    /**
     * Outlet names for the second spinner, with the "请选择网点" placeholder at index 0, filled by
     * MTallcycp.
     */
    List<String> listData_wd = new ArrayList<String>();
    /**
     * Points to the most recent MTsdaks; each task's dialog cancel listener cancels whatever task
     * this field holds at that moment.
     */
    MTsdaks mTsdaks;
    MTallcycp mTallcycp;

    private ArrayAdapter<String> adapter_sp;

    private MyListView mListview;
    private AAComAdapter<ExpensesFile> adapter_fujian;
    /**
     * Rebuilt from the adapter on every save attempt; entries without an ID still have to be
     * uploaded, and each upload writes the returned ID back into its entry.
     */
    private List<fujian> fujianList = new ArrayList<fujian>();

    /**
     * A single dialog stays open across the whole upload sequence and is dismissed when the
     * sequence ends or fails.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView; the title layout can
        // be applied only after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fybx_ywfy_xq);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        TextView tv_show = (TextView) this.findViewById(R.id.tv_title_show);
        btn_date = CommonMethod_1.initButtonTitle(this);

        mode = getIntent().getStringExtra("pd");
        // Only the create and edit modes keep the save button visible, so only they can reach the
        // submit path.
        if (mode.equals("新建")) {
            tv_show.setText("新建业务费用");
            btn_date.setText("保存");
        } else if (mode.equals("修改")) {
            tv_show.setText("业务费用详情");
            btn_date.setText("保存修改");
        } else {
            tv_show.setText("业务费用详情");
            btn_date.setVisibility(View.GONE);
        }

        // Order matters. gson must exist before initData parses JSON. initView creates
        // adapter_fujian, which initData fills with stored attachments. Listeners are registered
        // before data loads, so selections made later fire them.
        initVariable();
        initView();
        initListener();
        initData();
        initHint();
    }

    /**
     * Shows the hint cached in shared preferences right away, then fetches the "InputCostWarning"
     * config value and shows that instead; an empty value hides the hint panel.
     */
    private void initHint() {
        final LinearLayout lin_hint = (LinearLayout) this.findViewById(R.id.lin_hint);
        final TextView tv_hint = (TextView) this.findViewById(R.id.tv_hint);

        String value = CommonMethod_Share.getFrShare(myActivity, "ConfigValue_Hint");
        tv_hint.setText(value);
        lin_hint.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);

        MyHttpReq.getConfigValue(myActivity, "InputCostWarning", new MyHttpReq.ConfigValueCallback() {

            @Override
            public void onSuccess(String value) {

                // The fresh value is cached so the next time the screen opens it shows the hint
                // without waiting for the request.
                CommonMethod_Share.setToShare(myActivity, "ConfigValue_Hint", value);
                tv_hint.setText(value);
                lin_hint.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);

            }
        });

    }

    private void initVariable() {
        gson = new Gson();
    }

    private void initView() {

        tv_bz = (TextView) this.findViewById(R.id.tv_bz);

        et_fyrq = (EditText) this.findViewById(R.id.et_fyrq);
        // The field defaults to today, formatted by getWeekTime. Later code treats the first ten
        // characters of this field as a yyyy-MM-dd date.
        String date = AAADateUtil.getDate();
        et_fyrq.setText(AAADateUtil.getWeekTime(date));
        et_fyxm = (Spinner) this.findViewById(R.id.et_fyxm);
        et_fyje = (EditText) this.findViewById(R.id.et_fyje);
        et_fybm = (EditText) this.findViewById(R.id.et_fybm);
        et_fycdr = (EditText) this.findViewById(R.id.et_fycdr);
        et_fywd = (Spinner) this.findViewById(R.id.et_fywd);
        et_fycp = (EditText) this.findViewById(R.id.et_fycp);
        lin_wd = (LinearLayout) this.findViewById(R.id.lin_wd);
        // The outlet row stays hidden until an expense type whose IsNeed flag is "1" is selected.
        lin_wd.setVisibility(View.GONE);
        et_bz = (EditText) this.findViewById(R.id.et_bz);
        lin_tbxx = (LinearLayout) this.findViewById(R.id.lin_tbxx);
        // The filer time and name rows are shown only in edit and view modes, where a stored
        // record supplies them.
        lin_tbxx.setVisibility(View.GONE);
        et_tbtime = (EditText) this.findViewById(R.id.et_tbtime);
        et_tbname = (EditText) this.findViewById(R.id.et_tbname);
        btn_tjfj = (Button) this.findViewById(R.id.btn_tjfj);

        rel_tjfj = (RelativeLayout) this.findViewById(R.id.rel_tjfj);
        mListview = (MyListView) this.findViewById(R.id.listview);
        // Each row shows a 1-based label with the file name, so the third attachment reads
        // "附件3：name". Its delete icon asks for confirmation first.
        adapter_fujian = new AAComAdapter<ExpensesFile>(myActivity, R.layout.fujian_item) {

            @Override
            public void convert(final AAViewHolder holder, final ExpensesFile bean) {
                holder.setText(
                        R.id.tv_fj_row,
                        String.format("附件%1$d：%2$s", holder.getPosition() + 1,
                                bean.Name));
                holder.getImage(R.id.img_del).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShowDialog.showTwoBtn(myActivity, "删除文件", "确定删除附件吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {

                            @Override
                            public void Clickpos() {
                                // An attachment with an ID is stored on the server. It is deleted
                                // through DelFile_YWFY with the file ID, the record ID and type
                                // "1", and the row is removed only after the server confirms. An
                                // attachment without an ID exists only on the device and is
                                // dropped at once.
                                if (!TextUtils.isEmpty(bean.ID)) {
                                    MessageRequest req = new MessageRequest("expenses/expenses.asmx/DelFile_YWFY");

                                    req.add("FJID", bean.ID);
                                    req.add("ID", expeninfo.ID);
                                    req.add("type", "1");

                                    // The row position is captured now; MTsdaks removes that index
                                    // from the adapter when the deletion succeeds.
                                    mTsdaks = new MTsdaks(holder.getPosition());
                                    mTsdaks.execute(req);
                                } else {
                                    adapter_fujian.removeData(holder.getPosition());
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
        // Server attachments are opened from a cache folder under their file name and downloaded
        // first when needed; local attachments are opened straight from their path.
        mListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpensesFile info = adapter_fujian.getItem(position);

                if (!TextUtils.isEmpty(info.ID)) {
                    dlt = new DownLoadTask();
                    String folder = CommonClass.getCacheFilesPath() + File.separator;
                    String path = folder + info.Name;

                    File file = new File(path);
                    // The canonical-path check refuses to open or download a name that resolves
                    // outside the cache folder, for example one containing "../".
                    if (!isInFolder(new File(folder), file)) {
                        ShowDialog.showAlert(Fybx_ywfy_xq.this, "文件下载失败，请重试！");
                        return;
                    }
                    // Not cached yet: the task downloads the file and opens it in onPostExecute.
                    if (!file.exists()) {
                        dlt.execute(info.Url, path);
                        return;
                    }

                    // A zero-length cached file is treated as a failed earlier download, so it is
                    // deleted and fetched again.
                    if (file.length() == 0) {
                        file.delete();
                        dlt.execute(info.Url, path);
                        return;
                    }

                    CommonMethod_1.openFile(file, myActivity);
                } else {
                    CommonMethod_1.openFile(new File(info.path), myActivity);
                }
            }
        });

    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved first. A separator is appended
     * so that a folder "/a/files" does not match "/a/filesX/b". Any IOException counts as outside.
     */
    private static boolean isInFolder(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Selected index in the expense type spinner; 0 is the placeholder, and save refuses to
     * proceed on it.
     */
    private int position;
    /**
     * Selected index in the outlet spinner; 0 is the placeholder.
     */
    private int position_wd;
    private ArrayAdapter<String> adapter_wd;

    private void initListener() {
        btn_date.setOnClickListener(this);
        btn_tjfj.setOnClickListener(this);
        et_fyrq.setOnClickListener(this);
        // Besides the click listener, the picker also opens when the field gains focus, so the
        // first tap on the unfocused field shows it too.
        et_fyrq.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDateDialog();
                }
            }
        });

        et_fycdr.setOnClickListener(this);
        // The bearer is picked in Choosespr under request code 4; onActivityResult fills the
        // bearer and department fields from the result.
        et_fycdr.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Intent in = new Intent(Fybx_ywfy_xq.this, Choosespr.class);
                    in.putExtra("type", "spr");
                    in.putExtra("title", "常用费用承担人");
                    startActivityForResult(in, 4);
                }
            }
        });
        et_fybm.setOnClickListener(this);
        // The department cannot be typed in; it only changes along with the chosen bearer.
        et_fybm.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ShowDialog.showToast(Fybx_ywfy_xq.this, "费用承担部门不可更改，请选择费用承担人！");
                }
            }
        });
        et_fyxm.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // The index is stored even for the placeholder. The outlet row visibility changes
                // only for a real type, because the flag lookup uses pos - 1, so pos 2 reads
                // listIsNeed[1].
                position = pos;
                if (pos > 0) {

                    if (listIsNeed.get(pos - 1).equals("1")) {
                        lin_wd.setVisibility(View.VISIBLE);
                    } else {
                        lin_wd.setVisibility(View.GONE);
                    }
                }

                // The remark label becomes the cost-sharing prompt only when the type is "会议费" and
                // the outlet name contains "区办". The outlet listener runs the same test, so the
                // label follows whichever spinner changes last. The try absorbs an outlet adapter
                // that has not loaded yet.
                try {
                    if ((adapter_sp.getItem(pos) != null) && (et_fywd.getSelectedItem() != null)) {
                        if ("会议费".equals(adapter_sp.getItem(pos)) && (((String) et_fywd.getSelectedItem()).contains("区办"))) {
                            tv_bz.setText("费用分摊：");
                            et_bz.setHint("请填写费用分摊");
                        } else {
                            tv_bz.setText("备        注：");
                            et_bz.setHint("请填写备注");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        et_fywd.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Stored for validation and for reading the outlet label at save time.
                position_wd = pos;

                try {
                    if ((adapter_wd.getItem(pos) != null) && (et_fyxm.getSelectedItem() != null)) {
                        if ("会议费".equals(((String) et_fyxm.getSelectedItem())) && (adapter_wd.getItem(pos).contains("区办"))) {
                            tv_bz.setText("费用分摊：");
                            et_bz.setHint("请填写费用分摊");
                        } else {
                            tv_bz.setText("备        注：");
                            et_bz.setHint("请填写备注");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    // 数据加载
    private void initData() {

        // For a new record, the department and bearer default to the logged-in user from the
        // stored login JSON; edit and view modes overwrite these fields below.
        UserInfo info = gson.fromJson(CommonMethod_Share.getLogin_Resp(this), UserInfo.class);
        et_fybm.setText(info.FDepartmentName);
        et_fycdr.setText(info.FName);

        // Index -1 marks the type-list load. Its success branch builds the type spinner and then
        // starts the customer load, so the two lists always load in that order.
        MessageRequest expensesTypeReq = new MessageRequest("expenses/expenses.asmx/GetTypeList");
        mTsdaks = new MTsdaks(-1);
        mTsdaks.execute(expensesTypeReq);
        if (mode.equals("修改")) {
            String detail = getIntent().getStringExtra("detail");
            // The parsed record keeps its server ID, which the update call and attachment
            // deletions send back.
            expeninfo = gson.fromJson(detail, ExpensesBusinessInfo.class);
            et_fyrq.setText(AAADateUtil.getWeekTime(expeninfo.ExpensesDate));
            et_fyje.setText(expeninfo.FYJE);
            et_fybm.setText(expeninfo.FYBM);
            et_fycdr.setText(expeninfo.FYCDR);
            // Edit mode keeps the stored bearer ID, so saving without picking a new bearer does
            // not switch it to the current user.
            staffsprID = expeninfo.FYCDRID;
            et_fycp.setText(expeninfo.FYCP);
            et_bz.setText(expeninfo.Remark);
            et_tbtime.setText(expeninfo.AddTime);
            et_tbname.setText(expeninfo.AddUserName);

            lin_tbxx.setVisibility(View.VISIBLE);


            // Here FJ holds a JSON array of ExpensesFile; at save time setPostFujian overwrites it
            // with a comma-joined ID list.
            if (!expeninfo.FJ.equals("")) {
                List<ExpensesFile> list = gson.fromJson(expeninfo.FJ,
                        new TypeToken<List<ExpensesFile>>() {
                        }.getType()
                );

                adapter_fujian.resetData(list);
            }
        } else if (mode.equals("已使用")) {
            String detail = getIntent().getStringExtra("detail");
            expeninfo = gson.fromJson(detail, ExpensesBusinessInfo.class);
            et_fyrq.setText(AAADateUtil.getWeekTime(expeninfo.ExpensesDate));
            et_fyje.setText(expeninfo.FYJE);
            et_fybm.setText(expeninfo.FYBM);
            et_fycdr.setText(expeninfo.FYCDR);
            et_fycp.setText(expeninfo.FYCP);
            et_bz.setText(expeninfo.Remark);
            et_tbtime.setText(expeninfo.AddTime);
            et_tbname.setText(expeninfo.AddUserName);

            lin_tbxx.setVisibility(View.VISIBLE);

            // View mode disables every input and hides the attach row; onCreate has already hidden
            // the save button.
            et_fyrq.setEnabled(false);

            et_fyje.setEnabled(false);
            et_fybm.setEnabled(false);
            et_fycdr.setEnabled(false);
            et_fycp.setEnabled(false);
            et_bz.setEnabled(false);

            et_fyxm.setEnabled(false);
            et_fywd.setEnabled(false);

            btn_tjfj.setEnabled(false);
            rel_tjfj.setVisibility(View.GONE);

            // Hints are cleared so empty fields in the read-only view show nothing instead of a
            // prompt.
            et_fyje.setHint("");
            et_fybm.setHint("");
            et_fycdr.setHint("");
            et_fycp.setHint("");
            et_bz.setHint("");

            if (!expeninfo.FJ.equals("")) {
                List<ExpensesFile> list = gson.fromJson(expeninfo.FJ, new TypeToken<List<ExpensesFile>>() {
                }.getType());

                adapter_fujian.resetData(list);
            }

        }
    }

    DownLoadDialog downLoadingDialog;
    DownLoadTask dlt;

    /**
     * params[0] is the file URL, with backslashes turned into slashes before opening, and
     * params[1] is the target path. The body is streamed in 4 KB chunks while a percentage is
     * published. The result is the file, or null on any failure.
     */
    class DownLoadTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            URL url;
            long total = 0, fbytes = 0;
            File file = new File(params[1]);
            // An existing file is removed and created anew, so the new data never follows leftover
            // bytes.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            OutputStream out = null;
            InputStream in;

            try {

                file.createNewFile();

                url = new URL(params[0].replace("\\", "/"));

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                in = httpURLConnection.getInputStream();
                try {
                    // The total size comes from the Content-Length header and is used only for the
                    // progress percentage.
                    total = httpURLConnection.getContentLength();
                    out = new FileOutputStream(file);
                } catch (Exception e) {
                    return null;
                }

                byte[] buffer = new byte[4096];
                int len = 0;

                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    fbytes += len;

                    // Worked example: after 2048 of 8192 bytes, temp is 0.25, so the published
                    // progress is 25.
                    float temp = (float) fbytes / (float) total;
                    int progress = (int) (temp * 100);

                    try {
                        publishProgress(progress);
                    } catch (Exception e) {
                        return null;
                    }
                }
                out.flush();

            } catch (Exception e) {
                // A failed transfer deletes the partial file, so the next tap does not open a
                // truncated copy.
                file.delete();
                return null;
            } finally {
                // An exception while closing also turns the result into null, because the return
                // inside finally replaces the method's result.
                try {
                    out.close();
                } catch (Exception e) {
                    return null;
                }
            }

            try {
                return file;
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            downLoadingDialog.dismiss();
            if (result == null) {
                ShowDialog.showAlert(Fybx_ywfy_xq.this, "访问超时！请重试！");
                return;
            }
            if (result.length() == 0) {
                ShowDialog.showAlert(Fybx_ywfy_xq.this, "文件下载失败，请重试！");
                return;
            }

            CommonMethod_1.openFile(result, Fybx_ywfy_xq.this);
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();

                // The dialog can be cancelled, and cancelling stops the task. A cancelled
                // AsyncTask skips onPostExecute, so the dialog is closed only by the cancel
                // itself.
                downLoadingDialog = new DownLoadDialog(Fybx_ywfy_xq.this, "正在下载...\t\t0%");
                downLoadingDialog.setCancelable(true);
                downLoadingDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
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
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            try {
                // Runs on the main thread, so the label and progress bar can be updated directly.
                downLoadingDialog.setTv("正在下载..." + "\t\t" + values[0] + "%");
                downLoadingDialog.setProValue(values[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Plain holder pairing an attachment's row view and label with its URL, name and ID.
     */
    class FujianList {
        public View view;
        public TextView tv_fj_row;
        public String url;
        public String name;
        public String ID;
    }

    @Override
    public void onClick(View v) {
        // Save checks run in this order: a type must be chosen, and a cost-sharing text is
        // required when the label has switched. If the type requires an outlet, an outlet and a
        // product must also be given. For example, with the outlet chosen but the product blank,
        // the product toast is shown and nothing is sent.
        if (v == btn_date) {
            if (position == 0) {
                ShowDialog.showToast(Fybx_ywfy_xq.this, "请选择费用项目!");
                return;
            } else if ((tv_bz.getText().toString().contains("费用分摊")) && TextUtils.isEmpty(et_bz.getText().toString())) {
                ShowDialog.showToast(Fybx_ywfy_xq.this, "请填写费用分摊!");
                return;
            }

            // Safe to index with position - 1 here, because position 0 has already returned above.
            if (listIsNeed.get(position - 1).equals("1")) {

                if ((position_wd != 0) && !(et_fycp.getText().toString().trim().equals(""))) {

                    initScfj();

                } else if (position_wd == 0) {

                    ShowDialog.showToast(Fybx_ywfy_xq.this, "请选择费用网点!\n如费用网点选项为空，请先去常用客户管理界面添加！");

                } else {
                    ShowDialog.showToast(Fybx_ywfy_xq.this, "请填写费用产品！");

                }

            } else {

                initScfj();
            }

        }
        if (v == et_fyrq) {
            showDateDialog();
        }
        if (v == et_fycdr) {
            Intent in = new Intent(Fybx_ywfy_xq.this, Choosespr.class);
            in.putExtra("type", "spr");
            in.putExtra("title", "常用费用承担人");
            startActivityForResult(in, 4);
        }
        if (v == et_fybm) {
            ShowDialog.showToast(Fybx_ywfy_xq.this, "费用承担部门不可更改，请选择费用承担人！");
        }
        if (v == btn_tjfj) {
            // Each path returned by the photo dialog becomes an ExpensesFile with a name and local
            // path but no ID, which marks it for upload at save time.
            PhotoDialog d = new PhotoDialog(myActivity) {

                @Override
                protected void onPaths(List<String> paths) {
                    for (String string : paths) {
                        File f = new File(string);
                        ExpensesFile file = new ExpensesFile();
                        file.Name = f.getName();
                        file.path = f.getPath();

                        adapter_fujian.addData(file);
                    }

                }
            };

            d.setHideManagerElection(false);
            d.setSystemManager(true);
            d.show();
        }
    }

    /**
     * Index -2 makes MTsdaks show the success dialog and close the screen; an exception while
     * building or starting the request is only logged.
     */
    private void Bcxjywfy() {
        try {
            MessageRequest reqf = new MessageRequest("expenses/expenses.asmx/AddYWFY");
            reqf.add("ywfy", gson.toJson(expeninfo));
            mTsdaks = new MTsdaks(-2);
            mTsdaks.execute(reqf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as a new save but posts to UpdateYWFY with index -3; expeninfo carries the record ID
     * from the intent.
     */
    private void Xgywfy() {
        MessageRequest reqf = new MessageRequest("expenses/expenses.asmx/UpdateYWFY");
        reqf.add("ywfy", gson.toJson(expeninfo));
        mTsdaks = new MTsdaks(-3);
        mTsdaks.execute(reqf);
    }

    /**
     * Fills fujianList afresh with every attachment in the adapter, type "0" and its local path,
     * then starts the sequential upload.
     */
    private void initScfj() {
        loadingDialog = new LoadingDialog(myActivity);
        // Cancelling stops the upload in progress. Because the next upload starts only from
        // onPostExecute, which a cancelled task never reaches, the whole chain stops.
        loadingDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (msgTaskfj != null) {
                    msgTaskfj.cancel(true);
                }

            }
        });
        loadingDialog.show();

        // Cleared first so rows removed from the adapter since the last attempt are not carried
        // into this one.
        fujianList.clear();
        for (ExpensesFile adapterInfo : adapter_fujian.getList()) {
            fujian fjInfo = new fujian();
            fjInfo.ID = adapterInfo.ID;
            fjInfo.Type = "0";
            fjInfo.Name = adapterInfo.Name;
            // File holds the local path for now; MsgTaskfj replaces it with the file contents
            // before sending.
            fjInfo.File = adapterInfo.path;

            fujianList.add(fjInfo);
        }

        setPostFujian();

    }

    MsgTaskfj msgTaskfj;

    /**
     * Acts as one step of a loop driven by MsgTaskfj: it finds the first entry without an ID,
     * uploads it and returns, and each successful upload calls back here. Once every entry has an
     * ID, the record is built and submitted. With three attachments of which the second is already
     * stored, it uploads number 1 ("1/3"), then number 3 ("3/3"), then submits.
     */
    private void setPostFujian() {

        for (int i = 0; i < fujianList.size(); i++) {
            fujian fjInfo = fujianList.get(i);

            if (TextUtils.isEmpty(fjInfo.ID)) {
                // The counter uses the position in the full list, so stored attachments that are
                // skipped still count toward the total.
                loadingDialog.setMsg(String.format("正在上传附件：%1$d/%2$d", i + 1, fujianList.size()));

                msgTaskfj = new MsgTaskfj();
                msgTaskfj.execute(gson.toJson(fjInfo), String.valueOf(i));

                return;
            }
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Only the leading yyyy-MM-dd part of the displayed date is stored.
        expeninfo.ExpensesDate = et_fyrq.getText().toString().substring(0, 10);
        // The spinner labels are stored, not IDs. For a type that needs no outlet, position_wd may
        // still be 0, so FYWD holds the placeholder text.
        expeninfo.ExpensesType = adapter_sp.getItem(position);
        expeninfo.FYJE = et_fyje.getText().toString();
        expeninfo.FYBM = et_fybm.getText().toString();
        expeninfo.FYCDR = et_fycdr.getText().toString();
        expeninfo.FYWD = adapter_wd.getItem(position_wd);
        expeninfo.FYCP = et_fycp.getText().toString();
        expeninfo.Remark = et_bz.getText().toString();

        UserInfo info = gson.fromJson(CommonMethod_Share.getLogin_Resp(this), UserInfo.class);
        expeninfo.AddUser = info.id;
        // When no bearer was picked through Choosespr or kept from the edited record, the
        // logged-in user is recorded as the cost bearer.
        if (staffsprID.equals("")) {
            expeninfo.FYCDRID = info.id;
        } else {
            expeninfo.FYCDRID = staffsprID;
        }
        List<String> idList = new ArrayList<String>();
        for (fujian file : fujianList) {
            idList.add(file.ID);
        }
        // FJ becomes the server IDs joined by commas in list order, for example "12,15" for two
        // attachments.
        expeninfo.FJ = TextUtils.join(",", idList);

        // Only create and edit modes submit; the view mode has no save button to get here.
        if (mode.equals("新建")) {
            Bcxjywfy();
        } else if (mode.equals("修改")) {
            Xgywfy();
        }
    }

    /**
     * params are one attachment as JSON and its index in fujianList. In the background, the file
     * at the entry's path is turned into a Base64 string by getBest64. The entry is then sent as a
     * one-element list, with the user id, to the Upload service. On success the server's message
     * carries the new attachment ID.
     */
    class MsgTaskfj extends AsyncTask<String, Integer, MessageResponse> {

        private int index;
        private fujian fujian;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected MessageResponse doInBackground(String... params) {

            // The index travels with the task so onPostExecute replaces the right entry in
            // fujianList.
            index = Integer.valueOf(params[1]);
            fujian = GsonUtil.GsonToBean(params[0], fujian.class);

            List<fujian> list = new ArrayList<fujian>();

            // Reading and encoding the file happens here, off the main thread, because attachments
            // can be large.
            fujian.File = CommonClass.getBest64(myActivity, fujian.File);

            list.add(fujian);

            MessageRequest reqf = new MessageRequest("expenses/expenses.asmx/Upload");
            reqf.add("Files", GsonUtil.GsonString(list));
            reqf.add("FQRID", CommonMethod_Share.getUserId(Fybx_ywfy_xq.this).toString());

            try {
                MessageResponse msgb = MyHttpReq.GetReturnMsg(reqf, Fybx_ywfy_xq.this);
                return msgb;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            try {
                if (result == null) {
                    loadingDialog.dismiss();
                    ShowDialog.showAlert(Fybx_ywfy_xq.this, "访问超时！请重试！");
                } else {
                    // On success the new ID is stored and the loop goes on with the next pending
                    // upload. A null result or a failure closes the dialog and stops the chain
                    // without submitting the record.
                    if (result.success.equals("true")) {
                        fujian.ID = result.message;
                        fujianList.set(index, fujian);

                        setPostFujian();
                    } else {
                        loadingDialog.dismiss();
                        ShowDialog.showAlert(Fybx_ywfy_xq.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Loads the user's customer list into the outlet spinner behind a placeholder; in edit and
     * view modes it selects the outlet stored in the record.
     */
    class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new LoadingDialog(myActivity);
                progressDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the loading dialog cancels the running customer task, so
                        // onPostExecute does not fill the spinner.
                        mTallcycp.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected MessageResponse doInBackground(MessageRequest... reqs) {
            try {
                MessageResponse msgb = MyHttpReq.GetReturnMsg(reqs[0], Fybx_ywfy_xq.this);
                return msgb;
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
                    ShowDialog.showAlert(Fybx_ywfy_xq.this, "访问超时！请重试！");
                } else {
                    if (result.success.equals("true")) {
                        Type type = new TypeToken<List<CykhInfo>>() {
                        }.getType();
                        List<CykhInfo> list = gson.fromJson(result.message, type);

                        // The placeholder goes in first, so outlet names start at index 1 and
                        // position_wd 0 always means none chosen.
                        listData_wd.add(0, "请选择网点");
                        for (CykhInfo info : list) {
                            listData_wd.add(info.FName);
                        }

                        adapter_wd = new ArrayAdapter<String>(Fybx_ywfy_xq.this, android.R.layout.simple_spinner_item,
                                listData_wd);
                        adapter_wd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        et_fywd.setAdapter(adapter_wd);

                        if (mode.equals("修改") || mode.equals("已使用")) {
                            // Every entry is compared, so if names repeat, the last match is the
                            // one left selected.
                            for (int i = 0; i < listData_wd.size(); i++) {
                                if (expeninfo.FYWD.equals(listData_wd.get(i))) {
                                    et_fywd.setSelection(i);
                                }
                            }
                        }

                    } else {
                        ShowDialog.showAlert(Fybx_ywfy_xq.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One task class serves four requests, and onPostExecute picks its action from index. A
     * successful response carries its payload as a JSON string in message.
     */
    class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        // >=0 删除附件的位置，-1 初始化费用列表，-2新建业务费用，-3修改业务费用
        private int index;

        public MTsdaks(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new LoadingDialog(myActivity);
                progressDialog.setOnCancelListener(new OnCancelListener() {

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

        @Override
        protected MessageResponse doInBackground(MessageRequest... reqs) {
            try {
                MessageResponse msgb = MyHttpReq.GetReturnMsg(reqs[0], Fybx_ywfy_xq.this);
                return msgb;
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
                    ShowDialog.showAlert(Fybx_ywfy_xq.this, "访问超时！请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // A successful deletion removes the captured row. RESULT_OK is set right
                        // away so the caller can refresh even if the user leaves without saving.
                        if (index >= 0) {

                            ShowDialog.showToast(myActivity, "附件删除成功!");
                            adapter_fujian.removeData(index);
                            setResult(RESULT_OK);

                        } else if (index == -1) {
                            // Builds the type labels behind a placeholder and records each IsNeed
                            // flag in the same order, keeping listIsNeed one step behind the
                            // spinner positions.
                            Type type = new TypeToken<List<ExpensesType>>() {
                            }.getType();
                            List<ExpensesType> list = gson.fromJson(result.message, type);

                            listData.add(0, "请选择费用项目");
                            for (ExpensesType info : list) {
                                listData.add(info.Name);
                                listIsNeed.add(info.IsNeed);
                            }
                            adapter_sp = new ArrayAdapter<String>(Fybx_ywfy_xq.this, android.R.layout.simple_spinner_item, listData);
                            adapter_sp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            et_fyxm.setAdapter(adapter_sp);

                            // The customer list is requested only after the types have loaded,
                            // using the user id and the account id from the stored login.
                            MessageRequest clientReq = new MessageRequest("Customer/Customer.asmx/UserCustomerList");
                            clientReq.add("userid", CommonMethod_Share.getUserId(Fybx_ywfy_xq.this));

                            UserInfo info1 = gson.fromJson(CommonMethod_Share.getLogin_Resp(myActivity), UserInfo.class);
                            clientReq.add("accountid", info1.AccountID);
                            mTallcycp = new MTallcycp();
                            mTallcycp.execute(clientReq);

                            // In edit and view modes the stored type label is selected in the
                            // spinner and the outlet row is shown or hidden to match.
                            if (mode.equals("修改") || mode.equals("已使用")) {
                                for (int i = 0; i < listData.size(); i++) {
                                    if (expeninfo.ExpensesType.equals(listData.get(i))) {
                                        et_fyxm.setSelection(i);
                                        if (listIsNeed.get(position - 1).equals("1")) {
                                            lin_wd.setVisibility(View.VISIBLE);
                                        } else {
                                            lin_wd.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                        } else {
                            // Index -2 or -3 means the record was saved; confirming sets RESULT_OK
                            // and closes the screen.
                            final MyAlertDialog mad = new MyAlertDialog(Fybx_ywfy_xq.this);
                            mad.setMessage("提交成功");
                            mad.setPositiveButton("确定", new OnClickListener() {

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
                        ShowDialog.showAlert(Fybx_ywfy_xq.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4 returns the chosen bearer's ID, name and department. The department field
        // always follows the bearer.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    staffsprID = data.getStringExtra("staffsprid");
                    staffsprName = data.getStringExtra("staffsprname");
                    staffsprBM = data.getStringExtra("staffsprbm");
                    et_fycdr.setText(staffsprName);
                    et_fybm.setText(staffsprBM);

                default:
                    break;
            }
        }

    }

    /**
     * Resolves a content URI through its "_data" column, or returns the path of a file URI.
     * Returns null for other schemes, when no row is found, or on any query error.
     */
    @SuppressWarnings("unused")
	private String getPath(Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = this.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 生成时间显示及日期选择
     */
    DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A Calendar shared by the date picker: showDateDialog seeds it from the field, and gbdateLis
     * writes the picked date into it.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

    /**
     * Parses the leading yyyy-MM-dd of the field and opens the picker at that date; Calendar
     * months are zero-based, just as the picker expects.
     */
    private void showDateDialog() {
        String temp = et_fyrq.getText().toString().substring(0, 10);

        Date d = AAADateUtil.getShotDateFromStr(temp);

        dateAndTime.setTime(d);

        new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, // 调用了自定义的时间设置Dialog
                dateAndTime.get(Calendar.YEAR), // 传入时间值
                dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The picked date is formatted as yyyy-MM-dd and passed through getWeekTime, matching the
     * initial value, so showDateDialog and setPostFujian can read the first ten characters again.
     */
    DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String date_temp = fmtDateAndTime.format(dateAndTime.getTime());

            String date = AAADateUtil.getWeekTime(date_temp);

            et_fyrq.setText(date);
        }
    };

}
