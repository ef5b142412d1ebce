/*
 * Shows meeting statistics for the screen's "wdID" value in two modes, "农民会" and "势能大会", and
 * btnFlag records which mode is active. Both modes share one pull-to-refresh list, and each mode
 * has its own adapter and its own web-service method. Opening the screen, searching, pulling to
 * refresh, loading more and switching modes all build a request from the two date fields and run
 * it in an AsyncTask behind the shared LoadingDialog. When that task succeeds, it fills the active
 * adapter and chooses between the list and the empty-content view, and in "农民会" mode it also fills
 * a summary bar. Tapping a row opens a detail screen, and a RESULT_OK return from the "势能大会"
 * detail screen reloads that list.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FarmerMeetingStat;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerBigMeeting;
import com.ixvoro.lvyeyuan.message.T_FarmerMeeting;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 界面名称：会议统计
 */
public class HytjActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

    private RefreshSwipeMenuListView rslv;// 中间主体
    private View wnr;// 无内容布局
    private Button btn_nmh, btn_sndh, btn_search;
    private TextView title;
    private Button btn_left;
    private Button btn_right;
    /**
     * onCreate replaces this empty default with the launching intent's "wdID" extra, which is null
     * if the extra is absent. Both requests send it as WangDianID, and the "势能大会" detail screen
     * receives it too.
     */
    private String wdID = "";
    private EditText et_startTime, et_endTime;
    private String lastMouthTime = "";
    private String nowTime = "";
    private LoadingDialog progressDialog;
    /**
     * Holds the most recent "农民会" task so the dialog's cancel listener can cancel it, and each new
     * request replaces it.
     */
    GetNmh getNmh;
    Gson gson;
    private List<T_FarmerMeeting> nmhList1 = new ArrayList<T_FarmerMeeting>();// 农民会
    private TextView tv_nmh_cc, tv_nmh_chrs, tv_nmh_xl, tv_nmh_ljms;
    private AAComAdapter<T_FarmerMeeting> nmhInfoAdapter;// 农民会集合
    private LinearLayout ll_nmh;// 农民会数据总汇
    /**
     * Mode switch read by refresh, load-more, search, item clicks and GetNmh's result handler.
     * Only "农民会" and "势能大会" are ever assigned, and each check compares against one of these two
     * exact strings.
     */
    private String btnFlag = "农民会";
    GetSndh getSndh;
    /**
     * Stays null until the "势能大会" button is first tapped, because initSndhView is the only place
     * that creates it.
     */
    private AAComAdapter<T_FarmerBigMeeting> sndhAdapter;// 势能大会集合
    private List<T_FarmerBigMeeting> sndhList = new ArrayList<T_FarmerBigMeeting>();// 势能大会
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by both date fields, so the picker is seeded from whichever field was tapped. If
     * parsing fails, the picker opens on the last date that was parsed or picked.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, and setFeatureInt below then
        // installs R.layout.title as the custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_hytj);
        wdID = getIntent().getStringExtra("wdID");
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        // title显示
        title.setText("会议统计");
        // 点击事件
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setVisibility(View.GONE);
        // The order matters. initView must find rslv before initAdapter sets its adapter and
        // initClick sets its listener, and the date fields must hold their defaults before
        // initData reads them for the first request.
        initVariable();
        initView();
        initAdapter();// 农民会适配器
        initClick();
        initData();// 农民会数据
    }

    // 势能大会界面
    private void initSndhView() {
        // Builds a new adapter over sndhList on every switch to this mode and makes it the list's
        // adapter, replacing the "农民会" one.
        sndhAdapter = new AAComAdapter<T_FarmerBigMeeting>(this, R.layout.lookdj_sndh_list_item,
                sndhList, false) {
            @Override
            public void convert(AAViewHolder viewHolder, T_FarmerBigMeeting item) {
                double allConvertBagCount = item.AllConvertBagCount;
                viewHolder.setText(R.id.tv_lookdjjl_sndh_list_item_chrs, item.RetailerCount + "个");
                viewHolder.setText(R.id.tv_lookdjjl_sndh_list_item_gml,
                        CommonClass.div(allConvertBagCount, 200, 2) + "件");
                viewHolder.setText(R.id.tv_lookdjjl_sndh_list_item_ljms, item.AllFarmerCount + "人");
                viewHolder.setText(R.id.tv_sndh_title_hymc, item.MeetingName);
                viewHolder.setText(R.id.tv_sndh_title_hylocation, item.MeetingAddr);
                viewHolder.setText(R.id.tv_sndh_title_hytime, item.MeetingTime);
                Button btn = viewHolder.getBtn(R.id.btn_sndh_list_item_hystate);
                // Only the states "1" and "0" restyle the button, and any other value leaves its
                // background and text as they were.
                if ("1".equals(item.State)) {
                    btn.setBackground(getResources().getDrawable(R.drawable.button_all_green));
                    btn.setText("进行中");
                } else if ("0".equals(item.State)) {
                    btn.setBackground(getResources().getDrawable(R.drawable.button_bg_red));
                    btn.setText("已结束");
                }
            }

        };
        rslv.setAdapter(sndhAdapter);
    }

    /**
     * 初始化适配器(农民会界面)
     */
    private void initAdapter() {
        // Recreated on every switch back to "农民会" so the list is bound to nmhList1 again, and
        // GetNmh later calls resetData with the server's lstMeeting.
        nmhInfoAdapter = new AAComAdapter<T_FarmerMeeting>(this, R.layout.lookdj_nmh_list_item,
                nmhList1, false) {
            @Override
            public void convert(AAViewHolder viewHolder, T_FarmerMeeting item) {
                double allConvertBagCount = item.AllConvertBagCount;
                // The attendee count is the size of lstFarmer rather than a stored count, so
                // lstFarmer must be non-null for every item.
                viewHolder.setText(R.id.tv_nmh_chcount, item.lstFarmer.size() + "人");
                viewHolder.setText(R.id.tv_nmh_ljms, item.AllMu + "亩");
                viewHolder.setText(R.id.tv_nmh_xlcount, CommonClass.div(allConvertBagCount, 200, 2) + "件");
                viewHolder.setText(R.id.tv_nmh_cc, item.MeetingName);
            }
        };
        rslv.setAdapter(nmhInfoAdapter);
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        // 主体内容
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
        // 无内容布局
        wnr = findViewById(R.id.view_hytj);
        // 控件
        btn_nmh = (Button) findViewById(R.id.btn_hytj_nmh);
        btn_sndh = (Button) findViewById(R.id.btn_hytj_sndh);
        btn_search = (Button) findViewById(R.id.btn_hytj_cx);
        // 查询部分
        et_startTime = (EditText) findViewById(R.id.et_hytj_xzstartdate);
        et_endTime = (EditText) findViewById(R.id.et_hytj_xzenddate);

        // 农民会数据汇总
        tv_nmh_cc = (TextView) findViewById(R.id.tv_hytj_cc);
        tv_nmh_chrs = (TextView) findViewById(R.id.tv_hytj_chrs);
        tv_nmh_xl = (TextView) findViewById(R.id.tv_hytj_xl);
        tv_nmh_ljms = (TextView) findViewById(R.id.tv_hytj_ljms);
        ll_nmh = (LinearLayout) findViewById(R.id.ll_hytj_nmh);
        // 默认显示农民会
        ll_nmh.setVisibility(View.VISIBLE);

        // 设置监听
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        // 默认查询时间为前一个月的当前时间
        lastMouthTime = CommonClass.getDateTime5(-30);
        nowTime = CommonClass.getDateTime4();
        et_startTime.setText(lastMouthTime);
        et_endTime.setText(nowTime);
        // 仅能够通过 DatePickerDialog 设置
        et_startTime.setInputType(InputType.TYPE_NULL);
        et_endTime.setInputType(InputType.TYPE_NULL);
        et_startTime.setOnClickListener(onClick);
        et_endTime.setOnClickListener(onClick);
        btn_search.setOnClickListener(onClick);
        // 切换农民会
        btn_nmh.setOnClickListener(onClick);
        // 切换势能大会
        btn_sndh.setOnClickListener(onClick);
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // 设置列表项监听
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 5 items, positions 1 to 5 map to items 0 to 4, while position 0 and any
                // position of 6 or more are ignored. sndhAdapter is only read when btnFlag is not
                // "农民会", which happens only after the "势能大会" button has created it.
                if (position < 1 || position > ("农民会".equals(btnFlag) ? nmhInfoAdapter.getCount() : sndhAdapter.getCount())) {
                    return;
                }
                if ("农民会".equals(btnFlag)) {
                    // The whole meeting is serialized to JSON with GsonUtil for the detail screen,
                    // and its RetailerName is sent as a separate extra.
                    Intent intent = new Intent(HytjActivity.this, LookDjNmhActivity.class);
                    // The list's position also counts its header row, so the item index is
                    // position - 1; a tap on the header itself is ignored above.
                    intent.putExtra("nmhItem", GsonUtil.GsonString(nmhInfoAdapter.getItem(position - 1)));
                    intent.putExtra("lssName", nmhInfoAdapter.getItem(position - 1).RetailerName);
                    startActivity(intent);
                } else if ("势能大会".equals(btnFlag)) {
                    Intent intent = new Intent(HytjActivity.this, LookDjjlSndhLssActivity.class);
                    intent.putExtra("wdID", wdID);
                    // The numeric ID and AddUserId are sent as strings by appending "".
                    intent.putExtra("MeetingID", sndhAdapter.getItem(position - 1).ID + "");
                    intent.putExtra("state", sndhAdapter.getItem(position - 1).State);
                    intent.putExtra("tjUserId", sndhAdapter.getItem(position - 1).AddUserId + "");
                    // Request code 1001 is the value onActivityResult checks to reload the "势能大会"
                    // list when this screen returns RESULT_OK.
                    startActivityForResult(intent, 1001);
                }
            }

        });
    }

    /**
     * 初始化数据(默认为农民会)
     */
    private void initData() {
        // Both modes send the same six parameters and differ only in the method path. The dates
        // are read from the fields at call time, so they hold the defaults or the last picked
        // values.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetMeetingList_WD");
        request.add("StartDate", CommonClass.getEditText(et_startTime));
        request.add("EndDate", CommonClass.getEditText(et_endTime));
        request.add("AccountID", CommonMethod_Share.getAccountId(this));
        request.add("WangDianID", wdID);
        request.add("AppType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(this));
        // A new task is created on each call because an AsyncTask can be executed only once.
        // Storing it in the field lets the dialog's cancel listener reach the latest task.
        getNmh = new GetNmh();
        getNmh.execute(request);
    }

    // 势能大会
    private void initGetSndhList() {
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingList_WD");
        request.add("StartDate", CommonClass.getEditText(et_startTime));
        request.add("EndDate", CommonClass.getEditText(et_endTime));
        request.add("AccountID", CommonMethod_Share.getAccountId(this));
        request.add("WangDianID", wdID);
        request.add("AppType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(this));
        getSndh = new GetSndh();
        getSndh.execute(request);
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both reload the whole list for the current range. No page index is
        // kept or sent, so load-more fetches the same data again.
        if ("农民会".equals(btnFlag)) {
            initData();
        } else if ("势能大会".equals(btnFlag)) {
            initGetSndhList();
        }
    }

    @Override
    public void onLoadMore() {
        if ("农民会".equals(btnFlag)) {
            initData();
        } else if ("势能大会".equals(btnFlag)) {
            initGetSndhList();
        }
    }

    /**
     * 日期选择、查询及会议类型切换的点击事件
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the date shown in the tapped field, parsed with sdf. On a parse
            // failure the exception is printed and calendar keeps its previous value.
            if (v == et_startTime || v == et_endTime) {
                try {
                    calendar.setTime(sdf.parse(getViewText(v)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                new DatePickerDialog(myActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        // DatePicker reports months zero-based, as Calendar does, so month passes
                        // straight through before sdf writes the date back as yyyy-MM-dd.
                        calendar.set(year, month, dayOfMonth);
                        ((EditText) v).setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }

            // Search reruns the current mode's request with whatever the two date fields now hold.
            if (v == btn_search) {
                // 判断查询哪个
                if ("农民会".equals(btnFlag)) {
                    initData();
                } else if ("势能大会".equals(btnFlag)) {
                    initGetSndhList();
                }
            }

            // This branch does not show ll_nmh again, because that summary bar reappears only when
            // GetNmh succeeds in this mode.
            if (v == btn_nmh) {
                btnFlag = "农民会";
                btn_nmh.setBackground(getResources().getDrawable(R.drawable.button_all_green));
                btn_nmh.setTextColor(getResources().getColor(R.color.white));
                btn_sndh.setBackground(getResources().getDrawable(R.drawable.button_yj_bg));
                btn_sndh.setTextColor(getResources().getColor(R.color.green));
                initAdapter();
                initData();
            }

            // The summary bar is hidden at once because only "农民会" fills it. The adapter is
            // rebuilt before the request starts so that the result lands in the new adapter.
            if (v == btn_sndh) {
                ll_nmh.setVisibility(View.GONE);
                btnFlag = "势能大会";
                btn_nmh.setBackground(getResources().getDrawable(R.drawable.button_yj_bg));
                btn_nmh.setTextColor(getResources().getColor(R.color.green));
                btn_sndh.setBackground(getResources().getDrawable(R.drawable.button_all_green));
                btn_sndh.setTextColor(getResources().getColor(R.color.white));
                initSndhView();
                initGetSndhList();
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回后更新势能大会数据
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                initGetSndhList();
            }
        }
    }


    /**
     * 执行查询(农民会)
     */
    class GetNmh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            // Any exception from the HTTP call is turned into null, and onPostExecute reports null
            // as a timeout whatever the real cause was.
            try {
                MessageResponse responseMessage = MyHttpReq.GetReturnMsg(params[0],
                        HytjActivity.this);
                return responseMessage;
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
            super.onPostExecute(result);
            try {
                // The dialog and the refresh indicator are closed before any result check, so they
                // stop on every outcome, including null and failure.
                progressDialog.dismiss();
                rslv.complete();
                if (result == null) {
                    ShowDialog.showAlert(HytjActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared as the string "true", and any other value shows the
                    // server's message as a toast.
                    if (result.success.equals("true")) {
                        FarmerMeetingStat gsonToBean = GsonUtil.GsonToBean(result.message,
                                FarmerMeetingStat.class);
                        // If the user switched to "势能大会" while this request was running, the
                        // parsed result is dropped, so it cannot overwrite the other mode's list
                        // or bring the summary bar back.
                        if ("农民会".equals(btnFlag)) {
                            double buyCount = gsonToBean.BuyCount;
                            // 设置数据汇总(农民会)
                            ll_nmh.setVisibility(View.VISIBLE);
                            tv_nmh_cc.setText(gsonToBean.MeetingCount + "场");
                            tv_nmh_chrs.setText(gsonToBean.FarmerCount + "人");
                            tv_nmh_xl.setText(CommonClass.div(buyCount, 200, 2) + "件");
                            tv_nmh_ljms.setText(gsonToBean.MuCount + "亩");
                            nmhInfoAdapter.resetData(gsonToBean.lstMeeting);
                            // 此处判断有无数据
                            if (gsonToBean.lstMeeting.size() == 0) {
                                rslv.setVisibility(View.GONE);
                                wnr.setVisibility(View.VISIBLE);
                            } else {
                                rslv.setVisibility(View.VISIBLE);
                                wnr.setVisibility(View.GONE);
                            }
                        }
                    } else
                        ShowDialog.showToast(HytjActivity.this, result.message);
                }
            } catch (Exception e) {
                // Parsing and view errors are printed rather than rethrown, so the screen keeps
                // whatever state it reached, with the dialog already closed.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // progressDialog is shared by both tasks, so each run installs its own cancel
                // listener. Cancelling the dialog cancels the task held in getNmh, which is this
                // task unless a newer request has replaced it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getNmh.cancel(true);
                    }
                });
                // The message is set on every run because the "势能大会" task changes it on the same
                // dialog.
                progressDialog.setMsg("获取农民会列表中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行查询（势能大会）
     */
    class GetSndh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                MessageResponse responseMessage = MyHttpReq.GetReturnMsg(params[0],
                        HytjActivity.this);
                return responseMessage;
            } catch (Exception e) {

                // Same rule as GetNmh: any failure in the call becomes null and is shown as a
                // timeout alert.
                return null;
            }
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
                rslv.complete();
                if (result == null) {
                    ShowDialog.showAlert(HytjActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // The server marks an empty result with the exact string
                        // "{totalCounts:0}". In that case the adapter keeps its old rows, but the
                        // list is hidden behind the empty-content view.
                        if ("{totalCounts:0}".equals(result.message)) {
                            rslv.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);
                        } else {
                            // Any other successful message is parsed as a JSON list of
                            // T_FarmerBigMeeting and replaces the adapter's rows before the list
                            // is shown.
                            sndhAdapter.resetData(GsonUtil.GsonToList(result.message, T_FarmerBigMeeting.class));
                            rslv.setVisibility(View.VISIBLE);
                            wnr.setVisibility(View.GONE);
                        }
                    } else
                        ShowDialog.showToast(HytjActivity.this, result.message);
                }
            } catch (Exception e) {
                // As in GetNmh, a parsing error such as a message that is not a JSON list is
                // printed, and the list keeps its previous rows.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Same shared-dialog pattern as GetNmh, except that cancelling the dialog cancels
                // the task held in getSndh.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getSndh.cancel(true);
                    }
                });
                progressDialog.setMsg("获取势能大会列表中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
