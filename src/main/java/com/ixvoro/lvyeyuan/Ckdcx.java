/*
 * Builds and submits an outbound-order query from a start and end date, a region, a department
 * within that region, a sort order and, when the server returns any, a customer. On start,
 * initData fills the dates and the sort choices and fires two background requests: MTsdaks for the
 * region and department tree and MTcykh for the customer list. Their replies fill the spinners.
 * The submit button checks the date span, turns spinner positions back into server IDs through the
 * parallel lists listDq, listKs and listCykh, and runs MTskdcx, which opens Ckdcx_List with the
 * raw JSON result. All three tasks share one loading dialog.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.DqksInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.TjcykhInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ckdcx extends ActivityBase implements OnClickListener {
    private EditText et_ks, et_js;
    private Button btn_commit;
    /**
     * Each task field holds the most recently started task of its kind, so the loading dialog's
     * cancel listener can cancel it.
     */
    MTcykh mTcykh;
    private LoadingDialog progressDialog;
    private Gson gson;
    private Spinner sp_ghdw, sp_pxlx, sp_dqxz, sp_ksxz;
    private SpinnerAdapter spinnerAdapter;
    private SpinnerAdapter spinnerPxlx, spinnerdqxz, spinnerksxz;
    MTskdcx mTskdcx;
    /**
     * True while the picker is editing the start date and false for the end date; it is set just
     * before showDateDialog and read back in gbdateLis.
     */
    private boolean isKs;
    private DqksInfo dqinfo;
    /**
     * Regions from the last MTsdaks reply, kept in the same order as strListdq and therefore as
     * the region spinner's positions.
     */
    List<DqksInfo.DqSelectList> listDq;
    /**
     * Departments of the currently selected region; index i here is department spinner position
     * i+1, because position 0 is the added "全部科室" entry.
     */
    List<DqksInfo.KsSelectList> listKs;
    /**
     * Last selected department spinner position; 0 stands for all departments.
     */
    private int poks;
    /**
     * Department ID sent when all departments are chosen.
     */
    private String id = "0";
    MTsdaks mTsdaks;

    private LinearLayout line_cykh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ckdcx);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv = (TextView) this.findViewById(R.id.tv_title_show);
        tv.setText("出库单查询");
        CommonMethod_1.initTitle(this);
        initVariable();
        // initVariable runs first because the requests started in initData use gson and the tasks
        // use progressDialog; initView must come before initListener and initData, which use the
        // views it looks up.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    /**
     * Both date fields share these. showDateDialog loads a field's date into dateAndTime, and
     * gbdateLis writes the picked date back through fmtDateAndTime.
     */
    DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    List<String> strListdq = new ArrayList<String>();
    List<String> strListks = new ArrayList<String>();

    OnDateSetListener gbdateLis = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (isKs) {
                // For a four-digit year the yyyy-MM-dd pattern gives exactly ten characters, so
                // the substring keeps the whole date.
                String nowKsrq = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
                et_ks.setText(nowKsrq);
                String nowJsrq = et_js.getText().toString();
            } else {
                String nowJsrq = fmtDateAndTime.format(dateAndTime.getTime()).substring(0, 10);
                et_js.setText(nowJsrq);
            }

        }
    };

    /**
     * 初始化控件
     */
    private void initView() {
        et_ks = (EditText) findViewById(R.id.et_ks);
        // TYPE_NULL keeps the soft keyboard closed, so dates are set through the picker rather
        // than typed.
        et_ks.setInputType(InputType.TYPE_NULL);

        et_js = (EditText) findViewById(R.id.et_js);
        et_js.setInputType(InputType.TYPE_NULL);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        sp_ghdw = (Spinner) findViewById(R.id.sp_ghdw);
        sp_pxlx = (Spinner) findViewById(R.id.sp_pxlx);
        sp_dqxz = (Spinner) findViewById(R.id.sp_dqxz);
        sp_ksxz = (Spinner) findViewById(R.id.sp_ksxz);

        line_cykh = (LinearLayout) findViewById(R.id.line_cykh);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        btn_commit.setOnClickListener(this);
        et_ks.setOnClickListener(this);
        // The first tap on a field gives it focus and is handled here; later taps on an already
        // focused field arrive through onClick, so both paths open the picker.
        et_ks.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isKs = true;
                    showDateDialog();
                }
            }
        });

        et_js.setOnClickListener(this);
        et_js.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isKs = false;
                    showDateDialog();

                }
            }
        });


        sp_dqxz.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The department names are rebuilt from scratch for the chosen region; arg2 can
                // index listDq directly because the region spinner was filled in listDq order.
                strListks.clear();
                strListks.add("全部科室");
                listKs = listDq.get(arg2).KsSelectList;
                // 循环所有科室加到链表里
                for (DqksInfo.KsSelectList ks : listKs) {
                    Log.i("-------", ks.Name);
                    strListks.add(ks.Name);
                }
                // The adapter is recreated once per region, so a region with no departments shows
                // only "全部科室".
                spinnerksxz = new SpinnerAdapter(Ckdcx.this);
                spinnerksxz.resetData(strListks);
                sp_ksxz.setAdapter(spinnerksxz);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        sp_ksxz.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                poks = arg2;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * 初始化初始数据
     */
    private void initData() {
        et_ks.setText(AAADateUtil.getDate());
        et_js.setText(AAADateUtil.getDateForward(0));
        spinnerAdapter = new SpinnerAdapter(this);
        spinnerPxlx = new SpinnerAdapter(this);
        spinnerdqxz = new SpinnerAdapter(this);
        sp_dqxz.setAdapter(spinnerdqxz);

        sp_ghdw.setAdapter(spinnerAdapter);
        sp_pxlx.setAdapter(spinnerPxlx);
        List<String> listpxlx = new ArrayList<String>();
        listpxlx.add("按时间");
        listpxlx.add("按客户");
        // Positions 0 ("按时间") and 1 ("按客户") are sent by uploadData as orderby 1 and 2.
        spinnerPxlx.resetData(listpxlx);
        // Both requests start at once, and each reply fills its own spinner whenever it arrives.
        getdqks();
        getCykh();
    }

    private void getdqks() {
        // Login data is read back from the "Login_Resp" share as JSON to get the account ID. Every
        // request in this screen carries the same user, account and role identifiers.
        UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
        MessageRequest mr = new MessageRequest("K3/CkSk.asmx/GetCkSkSelect");
        mr.add("accountid", userinfo.AccountID);
        mr.add("userid", CommonMethod_Share.getUserId(this));
        mr.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
        mTsdaks = new MTsdaks();
        mTsdaks.execute(mr);

    }

    /**
     * 获取所有客户
     */
    private void getCykh() {
        UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
        MessageRequest mr = new MessageRequest("K3/CkSk.asmx/CkCustomerList");
        mr.add("userid", CommonMethod_Share.getUserId(this));
        mr.add("accountid", userinfo.AccountID);
        mr.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
        mTcykh = new MTcykh();
        mTcykh.execute(mr);

    }

    /**
     * Customers from the last MTcykh reply, parallel to the customer spinner's entries; it stays
     * empty when the server returns none.
     */
    List<TjcykhInfo> listCykh = new ArrayList<TjcykhInfo>();


    @Override
    public void onClick(View v) {
        if (v == btn_commit) {
            uploadData();
        }
        if (v == et_ks) {
            isKs = true;
            showDateDialog();
        }
        if (v == et_js) {
            isKs = false;
            showDateDialog();
        }
    }

    /**
     * 数据上传
     */
    private void uploadData() {
        // The gap reported by AAADateUtil.getDateBetw must fall between 0 and 365 inclusive, and
        // this is checked before any request is built.
        if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) > 365) {
            ShowDialog.showToast(this, "日期间隔不能超过365天");
            return;
        }
        if (AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js)) < 0) {
            ShowDialog.showToast(this, "日期间隔不能小于0");
            return;
        }
        // Stops the query before listDq is indexed if the region request has not filled it.
        if (listDq == null || listDq.isEmpty()) {
            ShowDialog.showToast(this, "地区数据未加载");
            return;
        }
        UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
        MessageRequest mr = new MessageRequest("K3/CkSk.asmx/CkList");
        mr.add("userid", CommonMethod_Share.getUserId(this));
        mr.add("accountid", userinfo.AccountID);
        mr.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
        mr.add("starttime", CommonMethod_1.getStrFrEdit(et_ks));
        mr.add("endtime", CommonMethod_1.getStrFrEdit(et_js));
        mr.add("strdqid", listDq.get(sp_dqxz.getSelectedItemPosition()).ID);
        // For example, with departments A and B, position 0 sends id "0" and position 2 sends
        // listKs.get(1).ID, which is B's ID.
        if (poks == 0) {
            mr.add("strksid", id);
        } else {
            mr.add("strksid", listKs.get(sp_ksxz.getSelectedItemPosition() - 1).ID);
        }
        // The sort order is sent as the 1-based spinner position.
        mr.add("orderby", String.valueOf(sp_pxlx.getSelectedItemPosition() + 1));

        // With no customers loaded, the customer field is sent empty; otherwise the spinner
        // position indexes listCykh directly, because both were built in the same order.
        if (listCykh.size() == 0) {
            mr.add("customer", "");
        } else {

            mr.add("customer", listCykh.get(sp_ghdw.getSelectedItemPosition()).FItemID);
        }

        mTskdcx = new MTskdcx();
        mTskdcx.execute(mr);
    }

    private void showDateDialog() {

        // The picker opens on the date now in the chosen field, parsed by
        // AAADateUtil.getShotDateFromStr. Calendar months are 0-based just like the picker's, so
        // no shift is needed in either direction.
        if (isKs) {
            Date date4 = AAADateUtil.getShotDateFromStr(et_ks.getText().toString());
            dateAndTime.setTime(date4);
        } else {
            Date date4 = AAADateUtil.getShotDateFromStr(et_js.getText().toString());
            dateAndTime.setTime(date4);
        }
        new MyDataPickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();

    }


    /**
     * Loads the customer list. Any exception in doInBackground comes back as null, which
     * onPostExecute reports as a timeout.
     */
    class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse Response = null;
            try {
                Response = MyHttpReq.GetReturnMsg(params[0], Ckdcx.this);
                return Response;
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
                // success is compared as the string "true"; any other value shows the server's
                // message in an alert.
                if (result == null) {
                    ShowDialog.showAlert(Ckdcx.this, "访问超时！请重试！");
                } else if (result.success.equals("true")) {

                    // 有数据时才显示客户布局
                    if (result.message.length() != 2) {
                        line_cykh.setVisibility(View.VISIBLE);
                        Type listType = new TypeToken<List<TjcykhInfo>>() {
                        }.getType();
                        // listCykh is replaced rather than appended to, so its order matches the
                        // names handed to the spinner.
                        listCykh = gson.fromJson(result.message, listType);
                        List<String> listCykhs = new ArrayList<String>();
                        for (TjcykhInfo cykhinfo : listCykh) {

                            listCykhs.add(cykhinfo.FName);
                        }

                        spinnerAdapter.resetData(listCykhs);

                    }
                } else {
                    ShowDialog.showAlert(Ckdcx.this, result.message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Each task re-points the shared dialog's cancel listener at itself, so cancelling
                // the dialog cancels whichever task set it up last.
                progressDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mTcykh.cancel(true);

                    }
                });
                progressDialog.setMsg("正在初始化数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交后
     */
    class MTskdcx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        /**
         * Runs the order query on a background thread; any exception becomes a null result.
         */
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse Response = null;
            try {
                Response = MyHttpReq.GetReturnMsg(params[0], Ckdcx.this);
                return Response;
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
                    ShowDialog.showAlert(Ckdcx.this, "访问超时！请重试！");
                } else if (result.success.equals("true")) {

                    // A two-character reply means nothing matched, so the list screen is not
                    // opened.
                    if (result.message.length() == 2) {
                        ShowDialog.showAlert(Ckdcx.this, "查询无结果");
                    } else {
                        Intent intent = null;
                        intent = new Intent(Ckdcx.this, Ckdcx_List.class);
                        // The reply is passed on unparsed under the "ckinfo" extra, and Ckdcx_List
                        // decodes it as a list.
                        intent.putExtra("ckinfo", result.message);
                        startActivity(intent);

                    }
                } else {
                    ShowDialog.showAlert(Ckdcx.this, result.message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mTskdcx.cancel(true);

                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 获取地区科室的
    class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        /**
         * Fetches the region and department tree on a background thread; any exception becomes a
         * null result.
         */
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse Response = null;
            try {
                Response = MyHttpReq.GetReturnMsg(params[0], Ckdcx.this);
                return Response;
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
                    ShowDialog.showAlert(Ckdcx.this, "访问超时！请重试！");
                } else if (result.success.equals("true")) {

                    if (result.message.length() == 2) {
                        ShowDialog.showAlert(Ckdcx.this, "查询无结果");
                    } else {
                        // The reply is a single DqksInfo object. Its DqSelectList holds the
                        // regions, and each region carries the KsSelectList that the region
                        // spinner's listener turns into department names.
                        dqinfo = gson.fromJson(result.message, DqksInfo.class);
                        listDq = dqinfo.DqSelectList;
                        // 循环所有地区放到链表里
                        for (DqksInfo.DqSelectList dq : listDq) {
                            Log.i("-------", dq.Name);
                            // Names go in listDq order, so region spinner position n stands for
                            // listDq.get(n).
                            strListdq.add(dq.Name);

                        }

                        spinnerdqxz.resetData(strListdq);

                    }
                } else {
                    ShowDialog.showAlert(Ckdcx.this, result.message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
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
}
