/*
 * Builds the regional outbound-order statistics query. It loads regions with their departments,
 * lets the user pick dates, a region, a department and product or customer grouping, then posts
 * the query and opens Dqckdtj_list with the raw reply. getdqks, uploadData_chanpin and
 * uploadData_kehu each build a MessageRequest and run their own AsyncTask; the three tasks share
 * one LoadingDialog. Picking a region fills listKs and the department spinner, and the submit
 * paths index both lists by spinner position. The two date fields share one Calendar and the isKs
 * flag.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.DqksInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 区出库单统计
 *
 */
public class Dqckdtj extends ActivityBase implements View.OnClickListener {

    /**
     * Start and end dates in yyyy-MM-dd form; typing does not change them, only the date picker
     * does.
     */
    private EditText et_ks, et_js;
    private Button btn_commit;

    private RadioGroup leixinggroup;
    private RadioButton chanpinbutton, kehubutton;
    private Spinner sp_dqxz, sp_ksxz;

    /**
     * Kept in step with leixinggroup by its checked-change listener; it stays 1 (product) until
     * the radio selection changes.
     */
    private int paixu = 1;// 1代表产品排序，2代表客户排序

    private LoadingDialog progressDialog;
    private Gson gson;
    private DqksInfo dqinfo;
    /**
     * Regions from the last GetCkSkSelect reply; null until that reply has been parsed.
     */
    List<DqksInfo.DqSelectList> listDq;
    /**
     * Departments of the selected region; null until a region is selected, which onClick uses to
     * tell that the lists are not ready yet.
     */
    List<DqksInfo.KsSelectList> listKs;
    private SpinnerAdapter spinnerdqxz, spinnerksxz;
    /**
     * Department id sent as strksid when index 0 ("全部科室", all departments) is chosen in product
     * mode.
     */
    private String id = "0";
    /**
     * Backing lists for the two spinners; strListks is cleared on each region change, while
     * strListdq is only appended to.
     */
    List<String> strListdq = new ArrayList<String>();
    List<String> strListks = new ArrayList<String>();
    /**
     * Set before each showDateDialog call: true targets the start field, false the end field. Both
     * the picker's starting date and gbdateLis read it.
     */
    private boolean isKs;
    /**
     * For four-digit years this pattern gives exactly ten characters, which the substring in
     * gbdateLis keeps whole.
     */
    DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    /**
     * Last selected department position: index 0 is "全部科室" when the region has several
     * departments, but is the only department when it has one.
     */
    private int kspos;
    SharedPreferences panduan;

    /**
     * initVariable creates gson and progressDialog, and initView finds the views, before
     * initListener wires them and initData starts the first request, which needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.dqckdtj);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);

        ((TextView) findViewById(R.id.tv_title_show)).setText("大区出库单统计");
        CommonMethod_1.initTitle(this);// 初始化title按钮
        btn_commit = CommonMethod_1.initButtonTitle(this);

        btn_commit.setText("统计");
        btn_commit.setVisibility(View.VISIBLE);

        this.initVariable();
        this.initView();
        this.initListener();
        this.initData();
    }

    private void initVariable() {

        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {

        this.et_ks = (EditText) findViewById(R.id.et_ks);
        // TYPE_NULL keeps the soft keyboard closed, so the picker is the only way to change the
        // date.
        et_ks.setInputType(InputType.TYPE_NULL);

        this.et_js = (EditText) findViewById(R.id.et_js);
        et_js.setInputType(InputType.TYPE_NULL);

        this.leixinggroup = (RadioGroup) findViewById(R.id.leixinggroup);

        this.chanpinbutton = (RadioButton) findViewById(R.id.chanpinbutton);
        this.kehubutton = (RadioButton) findViewById(R.id.kehubutton);

        this.sp_dqxz = (Spinner) findViewById(R.id.sp_dqxz);
        this.sp_ksxz = (Spinner) findViewById(R.id.sp_ksxz);

    }

    private void initListener() {
        leixinggroup.setOnClickListener(this);
        chanpinbutton.setOnClickListener(this);
        kehubutton.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        et_ks.setOnClickListener(this);
        // A tap that first gives the field focus opens the picker here; taps on a field that
        // already has focus reach onClick. Both paths set isKs first.
        et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isKs = true;
                    showDateDialog();
                }

            }
        });
        et_js.setOnClickListener(this);
        et_js.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isKs = false;
                    showDateDialog();
                }

            }
        });
        // Any checked id other than the product button counts as customer grouping.
        leixinggroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == chanpinbutton.getId()) {
                    paixu = 1;
                } else {
                    paixu = 2;
                }
            }
        });

        sp_dqxz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Rebuilds the department list for the chosen region. With one department the
                // spinner holds only that one. With several, "全部科室" goes at index 0, so position p
                // maps to listKs.get(p - 1). Example: departments [A, B] give [全部科室, A, B], and
                // choosing B (position 2) reads listKs.get(1).
                strListks.clear();
                listKs = listDq.get(position).KsSelectList;
                if (listKs.size() == 1) {
                    for (DqksInfo.KsSelectList ks : listKs) {
                        Log.i("-------", ks.Name);
                        strListks.add(ks.Name);
                    }
                    // A new adapter is attached on every region change, then filled from the
                    // shared strListks.
                    spinnerksxz = new SpinnerAdapter(
                            Dqckdtj.this);
                    sp_ksxz
                            .setAdapter(spinnerksxz);
                    spinnerksxz.resetData(strListks);
                } else {
                    strListks.add("全部科室");
                    for (DqksInfo.KsSelectList ks : listKs) {
                        Log.i("-------", ks.Name);
                        strListks.add(ks.Name);
                    }
                    spinnerksxz = new SpinnerAdapter(
                            Dqckdtj.this);
                    sp_ksxz
                            .setAdapter(spinnerksxz);
                    spinnerksxz.resetData(strListks);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_ksxz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only the position is stored; the submit paths turn it into an id using the
                // offset rule described above.
                kspos = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // With no department list, the region data has not been loaded and selected yet, so the
        // press retries the load instead of querying.
        if (v == btn_commit) {
            if (listKs == null) {
                getdqks();
                return;
            }
            if (paixu == 1) {
                uploadData_chanpin();
            } else {
                // Customer grouping needs one specific department: index 0 is accepted only when
                // it is the region's sole department; otherwise the user is asked to choose one.
                if (kspos == 0) {
                    if (listKs.size() == 1) {
                        uploadData_kehu();
                    } else {
                        ShowDialog.showAlert(Dqckdtj.this, "请选择科室");
                    }
                } else {
                    uploadData_kehu();
                }

            }

        }
        // Taps on an already focused date field open the picker for that field.
        if (v == et_ks) {
            isKs = true;
            showDateDialog();
        }
        if (v == et_js) {
            isKs = false;
            showDateDialog();
        }
    }

    private void initData() {

        // 默认开始与结束日期

        et_ks.setText(AAADateUtil.getDateForward(-31));
        // Default range runs from 31 days before today (offset -31) to today (offset 0).
        et_js.setText(AAADateUtil.getDateForward(0));
        // The region adapter is attached before getdqks, so the reply handler can fill it.
        spinnerdqxz = new SpinnerAdapter(this);
        sp_dqxz.setAdapter(spinnerdqxz);
        getdqks();

    }

    /**
     * 获取大区和科室
     */
    private void getdqks() {
        // The account id comes from the login reply stored as JSON under "Login_Resp"; the user
        // and role ids come from CommonMethod_Share.
        UserInfo user = gson.fromJson(CommonMethod_Share.getFrShare(this,
                "Login_Resp"), UserInfo.class);
        MessageRequest request = new MessageRequest(
                "K3/CkSk.asmx/GetCkSkSelect");
        request.add("accountid", user.AccountID);
        request.add("userid", CommonMethod_Share.getUserId(this));

        request.add("roleid", CommonMethod_Share.getUserRole(
                myActivity).RoleID);

        mTsdaks = new MTsdaks();
        mTsdaks.execute(request);
    }

    /**
     * 上传出库单统计查询信息，按产品统计
     */
    private void uploadData_chanpin() {

        // The value from AAADateUtil.getDateBetw for start then end must lie between 0 and 365; a
        // negative value means the end date is before the start. It is computed once for each
        // check.
        if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
                CommonMethod_1.getStrFrEdit(et_js)) > 365) {

            ShowDialog.showToast(this, "日期间隔不能超过365天");
            return;
        }
        if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
                CommonMethod_1.getStrFrEdit(et_js)) < 0) {

            ShowDialog.showToast(this, "日期间隔不能小于0");
            return;
        }
        UserInfo user = gson.fromJson(CommonMethod_Share.getFrShare(this,
                "Login_Resp"), UserInfo.class);
        MessageRequest request = new MessageRequest(
                "K3/CkSk.asmx/GetCkStatByProduct");
        request.add("accountid", user.AccountID);
        request.add("userid", CommonMethod_Share.getUserId(this));
        request.add("roleid", CommonMethod_Share.getUserRole(
                myActivity).RoleID);
        request.add("startdate", CommonMethod_1
                .getStrFrEdit(et_ks));
        request.add("enddate", CommonMethod_1.getStrFrEdit(et_js));
        // The region id is taken from listDq at the region spinner's selected position.
        request.add("strdqid",
                listDq.get(sp_dqxz.getSelectedItemPosition()).ID);
        // With a single department, index 0 is that department. With several, index 0 sends id
        // ("0") for all departments, and position p reads listKs.get(p - 1).
        if (kspos == 0) {
            if (listKs.size() == 1) {

                request.add("strksid",
                        listKs.get(sp_ksxz.getSelectedItemPosition()).ID);
            } else {

                request.add("strksid", id);
            }
        } else {
            request.add("strksid",
                    listKs.get(sp_ksxz.getSelectedItemPosition() - 1).ID);
        }

        // The task is stored in a field so the dialog's cancel listener can cancel it.
        mTcptj = new MTcptj();
        mTcptj.execute(request);
    }

    /**
     * 上传出库单统计查询信息，按客户统计
     */
    private void uploadData_kehu() {

        // Uses the same range checks and parameters as uploadData_chanpin, but the customer
        // endpoint; because onClick rejects "全部科室" when there are several departments, strksid
        // here names one department.
        if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
                CommonMethod_1.getStrFrEdit(et_js)) > 365) {

            ShowDialog.showToast(this, "日期间隔不能超过365天");
            return;
        }
        if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks),
                CommonMethod_1.getStrFrEdit(et_js)) < 0) {

            ShowDialog.showToast(this, "日期间隔不能小于0");
            return;
        }
        UserInfo user = gson.fromJson(CommonMethod_Share.getFrShare(this,
                "Login_Resp"), UserInfo.class);
        MessageRequest request = new MessageRequest(
                "K3/CkSk.asmx/GetCkStatByCustomer");
        request.add("accountid", user.AccountID);
        request.add("userid", CommonMethod_Share.getUserId(this));
        request.add("roleid", CommonMethod_Share.getUserRole(
                myActivity).RoleID);
        request.add("startdate", CommonMethod_1
                .getStrFrEdit(et_ks));
        request.add("enddate", CommonMethod_1.getStrFrEdit(et_js));
        request.add("strdqid",
                listDq.get(sp_dqxz.getSelectedItemPosition()).ID);
        if (kspos == 0) {
            if (listKs.size() == 1) {
                request.add("strksid",
                        listKs.get(sp_ksxz.getSelectedItemPosition()).ID);
            } else {

                request.add("strksid", id);
            }
        } else {
            request.add("strksid",
                    listKs.get(sp_ksxz.getSelectedItemPosition() - 1).ID);
        }

        // Stored in a field for the same cancel path as the other tasks.
        mTkhtj = new MTkhtj();
        mTkhtj.execute(request);
    }

    MTsdaks mTsdaks;

    /**
     * Fetches the region/department data. GetReturnMsg runs off the UI thread, and any exception
     * becomes a null result, which onPostExecute reports as a timeout.
     */
    class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {

            try {
                return MyHttpReq.GetReturnMsg(params[0], Dqckdtj.this);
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
                    ShowDialog.showAlert(Dqckdtj.this, "访问超时！请重试！");
                    return;
                }
                // success is compared as the text "true"; a message of exactly two characters is
                // treated as having no rows.
                if (result.success.equals("true")) {
                    if (result.message.length() == 2) {
                        ShowDialog.showAlert(Dqckdtj.this, "查询无结果");
                    } else {
                        // Region names go to the spinner in listDq order; selecting one then fills
                        // listKs through the sp_dqxz listener.
                        dqinfo = gson
                                .fromJson(result.message, DqksInfo.class);
                        listDq = dqinfo.DqSelectList;
                        for (DqksInfo.DqSelectList dq : listDq) {
                            Log.i("-------", dq.Name);
                            strListdq.add(dq.Name);
                        }
                        spinnerdqxz.resetData(strListdq);

                    }

                } else {
                    ShowDialog.showAlert(Dqckdtj.this, result.message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared dialog gets a new cancel listener for each task. Cancelling it
                // cancels this task, and AsyncTask then calls onCancelled instead of
                // onPostExecute, so no alert appears.
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                mTsdaks.cancel(true);

                            }

                        });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    MTcptj mTcptj;

    /**
     * Runs the by-product query. A non-empty success opens Dqckdtj_list with the raw JSON under
     * "Dqtjjg" and "zhi" set to "1".
     */
    class MTcptj extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {

            try {
                return MyHttpReq.GetReturnMsg(params[0], Dqckdtj.this);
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
                    ShowDialog.showAlert(Dqckdtj.this, "访问超时！请重试！");
                    return;
                }
                if (result.success.equals("true")) {
                    if (result.message.length() == 2) {
                        ShowDialog.showAlert(Dqckdtj.this, "查询无结果");
                    } else {

                        Intent i = new Intent(Dqckdtj.this, Dqckdtj_list.class);
                        i.putExtra("Dqtjjg", result.message);

                        i.putExtra("zhi", "1");
                        startActivity(i);

                    }

                } else {
                    ShowDialog.showAlert(Dqckdtj.this, result.message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                mTcptj.cancel(true);

                            }

                        });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    MTkhtj mTkhtj;

    /**
     * Runs the by-customer query. It also passes "zhi" = "2", the start and end dates and the user
     * id; the dates are read from the fields when the reply arrives.
     */
    class MTkhtj extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {

            try {
                return MyHttpReq.GetReturnMsg(params[0], Dqckdtj.this);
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
                    ShowDialog.showAlert(Dqckdtj.this, "访问超时！请重试！");
                    return;
                }
                if (result.success.equals("true")) {
                    if (result.message.length() == 2) {
                        ShowDialog.showAlert(Dqckdtj.this, "查询无结果");
                    } else {
                        Intent j = new Intent(Dqckdtj.this, Dqckdtj_list.class);
                        j.putExtra("Dqtjjg", result.message);

                        j.putExtra("zhi", "2");
                        j.putExtra("startdate", CommonMethod_1
                                .getStrFrEdit(et_ks));
                        j
                                .putExtra("enddate", CommonMethod_1
                                        .getStrFrEdit(et_js));
                        j.putExtra("userid", CommonMethod_Share
                                .getUserId(Dqckdtj.this));
                        startActivity(j);
                    }

                } else {
                    ShowDialog.showAlert(Dqckdtj.this, result.message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                mTkhtj.cancel(true);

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
     * 展示选择日期的dialog
     */
    private void showDateDialog() {
        // The picker opens on the date already in the chosen field, parsed by
        // AAADateUtil.getShotDateFromStr.
        if (isKs) {
            String datejs = et_ks.getText().toString();
            Date date = AAADateUtil.getShotDateFromStr(datejs);
            dateAndTime.setTime(date);
        } else {
            String datejs = et_js.getText().toString();
            Date date = AAADateUtil.getShotDateFromStr(datejs);
            dateAndTime.setTime(date);
        }
        // The month from Calendar.MONTH is zero-based, which is what the picker takes, so it is
        // passed unchanged.
        MyDataPickerDialog dialog = new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 选择日期
     */
    DatePickerDialog.OnDateSetListener gbdateLis = new DatePickerDialog.OnDateSetListener() {
        // The picker's month is zero-based like Calendar.MONTH, so it is stored as given: the
        // third month arrives as 2 and is formatted as "03".
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, month);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // isKs chooses which field gets the new date. The other field is left unchanged, and
            // the range is only checked on submit.
            if (isKs) {
                String ksdate = fmtDateAndTime.format(dateAndTime.getTime())
                        .substring(0, 10);
                et_ks.setText(ksdate);
                String jsdate = et_js.getText().toString();

            } else {
                String jsdate = fmtDateAndTime.format(dateAndTime.getTime())
                        .substring(0, 10);
                et_js.setText(jsdate);
            }

        }
    };

}
