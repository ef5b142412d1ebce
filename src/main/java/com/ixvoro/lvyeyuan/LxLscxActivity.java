/*
 * Shows a user's history of product flow records for a date range, either as a paged list of
 * shipments or returns, or as one unpaged list for a single chosen retailer with a summed item
 * count. Clicks on the query button, the radio group, pull-to-refresh and load-more all choose
 * between two request paths. One path, initSearch with SearchLs, fills mainInfoAdapter ten rows
 * per page. The other, initGetWlmData with GetWlmData, fills wlmSearchAdapter. Both adapters take
 * turns on the same list view. The shared page counter is raised before a load-more and lowered
 * again by SearchLs when a request fails or brings nothing, and one LoadingDialog is shared by
 * both tasks.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.Store_LX_HistoryInfo;
import com.ixvoro.lvyeyuan.message.Store_LX_HistorySub;
import com.ixvoro.lvyeyuan.message.YX_LXSearch_Info;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyGridView;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 流向历史查询
 */
public class LxLscxActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

    private TextView title;
    private Button btn_left, btn_right;
    private TextView mTvHint;
    private TextView tv_codeName;
    private RadioGroup rad_group;
    private RadioButton rad_fh, rad_th;
    private TextView tv_wlmcount;
    private LinearLayout lin_jshj;
    private EditText et_startTime, et_endTime;
    private EditText et_lss, et_wd;
    private RefreshSwipeMenuListView rslv_cxjg;
    private View wnr;
    private Button btn_cx;
    private LinearLayout ll_remark;

    /**
     * Both lssWdID and lssId are filled from the same "xzLssId" extra when a retailer is picked.
     * lssId is sent as RetailerID and stays empty until a pick is made.
     */
    private String lssDpName = "", lssWdID = "";
    private String lssId = "";//零售商ID
    /**
     * Passed in by the starting activity as "wdID". It is sent as WangDianID in the paged search
     * and forwarded to the retailer picker.
     */
    private String wdID = "";//网点ID
    /**
     * One-based page number for the paged search, shared by the click handlers, onRefresh,
     * onLoadMore and SearchLs. Every fresh search resets it to 1 before calling initSearch.
     */
    private int page = 1;

    LoadingDialog progressDialog;
    Gson gson;
    /**
     * Today's date from CommonClass, used as the initial end date of the range.
     */
    private String dqTime;
    private AAComAdapter<Store_LX_HistoryInfo> mainInfoAdapter;
    private AAComAdapter<YX_LXSearch_Info> wlmSearchAdapter;

    /**
     * These hold the latest task of each kind, so a progress dialog cancel listener set in
     * onPreExecute cancels the request that is running now.
     */
    SearchLs searchLs;
    GetWlmData getWlmData;

    /**
     * Parses the current text of a date field to seed the picker and formats the picked date back,
     * so the two date fields always hold yyyy-MM-dd once a date is picked. The single calendar is
     * shared by both date fields.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_lx_lscx);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        title.setText("历史流向检测");
        btn_right.setText("");
        btn_left.setOnClickListener(onClick);
        // Order matters: initData checks the shipping radio, and that check fires the group
        // listener, which clicks btn_cx. So the listeners and views from initView must already
        // exist when initData runs.
        initVariable();
        initView();
        initData();
        initHint();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        tv_codeName = (TextView) findViewById(R.id.tv_codeName);
        rad_group = (RadioGroup) findViewById(R.id.rad_group);
        rad_fh = (RadioButton) findViewById(R.id.rad_fh);
        rad_th = (RadioButton) findViewById(R.id.rad_th);
        tv_wlmcount = (TextView) findViewById(R.id.tv_wlmsea_count);
        lin_jshj = (LinearLayout) findViewById(R.id.lin_jshj);
        et_startTime = (EditText) findViewById(R.id.et_lscx_awdsj_kssj);
        et_endTime = (EditText) findViewById(R.id.et_lscx_awdsj_jssj);
        et_lss = (EditText) findViewById(R.id.et_lscx_lss_cx);
        btn_cx = (Button) findViewById(R.id.btn_lscx_lss_cx);
        rslv_cxjg = (RefreshSwipeMenuListView) findViewById(R.id.lv_lscx_jg);
        wnr = findViewById(R.id.view_slcx_wnr);
        rslv_cxjg.setEmptyView(wnr);
        // With no input type, no keyboard text is entered into these fields. Clicks open the date
        // picker or the retailer picker instead.
        et_startTime.setInputType(InputType.TYPE_NULL);
        et_endTime.setInputType(InputType.TYPE_NULL);
        et_lss.setInputType(InputType.TYPE_NULL);
        rslv_cxjg.setOnRefreshListener(this);
        dqTime = CommonClass.getDateTime4();
        wdID = getIntent().getStringExtra("wdID");
        et_startTime.setText(CommonClass.getDateStartTime());
        et_endTime.setText(dqTime);
        et_startTime.setOnClickListener(onClick);
        et_endTime.setOnClickListener(onClick);
        et_lss.setOnClickListener(onClick);
        btn_cx.setOnClickListener(onClick);
    }

    private void initData() {
        // Row adapter for the paged search. Each row builds its own inner adapter over the row's
        // lstSub codes, and that inner adapter shows them in a nested list inside the row.
        mainInfoAdapter = new AAComAdapter<Store_LX_HistoryInfo>(LxLscxActivity.this, R.layout.lxcxls_list_item, new ArrayList<Store_LX_HistoryInfo>(), false) {
            @Override
            public void convert(AAViewHolder holder, Store_LX_HistoryInfo t) {
                holder.setText(R.id.tv_item_wlm, t.LX_No);
                holder.setText(R.id.tv_item_lss, t.LX_Target);
                holder.setText(R.id.tv_item_count, t.LX_Number);
                holder.setText(R.id.tv_item_time, t.LX_ScanTime);
                // The row's remark block is shown only when Remark has text, so recycled rows do
                // not keep an old remark visible.
                ll_remark = holder.getLine(R.id.ll_remark);
                if (!TextUtils.isEmpty(t.Remark)) {
                    ll_remark.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_remark, t.Remark);
                } else {
                    ll_remark.setVisibility(View.GONE);
                }
                ZdyListView zlv_wlm = holder.getzdyLV(R.id.zlv_wlm);
                AAComAdapter<Store_LX_HistorySub> wlmAdapter = new AAComAdapter<Store_LX_HistorySub>(LxLscxActivity.this, R.layout.lxlscx_sub_wlm_item, new ArrayList<Store_LX_HistorySub>(), false) {
                    @Override
                    public void convert(AAViewHolder holder, Store_LX_HistorySub t) {
                        TextView tv_wlm = holder.getTV(R.id.tv_wlm);
                        tv_wlm.setText(t.WLM);
                        // Codes whose text contains "淡储" are drawn in red, and all others in the
                        // normal dark color.
                        if (t.WLM.contains("淡储")) {
                            tv_wlm.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            tv_wlm.setTextColor(getResources().getColor(R.color.shen_color));
                        }
                    }
                };
                wlmAdapter.resetData(t.lstSub);
                zlv_wlm.setAdapter(wlmAdapter);
            }
        };
        // Row adapter for the retailer search. It shows the scanning user in place of the target,
        // and the row's lstSubInfo codes go into a nested grid.
        wlmSearchAdapter = new AAComAdapter<YX_LXSearch_Info>(LxLscxActivity.this, R.layout.wlmsearch_list_item, new ArrayList<YX_LXSearch_Info>(), false) {
            @Override
            public void convert(AAViewHolder holder, YX_LXSearch_Info t) {
                holder.setText(R.id.tv_item_wlm, t.LX_No);
                holder.setText(R.id.tv_item_lss, t.LX_ScanUser);
                holder.setText(R.id.tv_item_count, t.LX_Number);
                holder.setText(R.id.tv_item_time, t.LX_ScanTime);
                LinearLayout ll_remark = holder.getLine(R.id.ll_remark);
                if (TextUtils.isEmpty(t.Remark)) {
                    ll_remark.setVisibility(View.GONE);
                } else {
                    ll_remark.setVisibility(View.GONE);
                    holder.setText(R.id.tv_item_remark, t.Remark);
                }
                ZdyGridView zlv_wlm = holder.getzdyGV(R.id.zdygv_wlmsearch_item);
                AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub> wlmAdapter = new AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub>(LxLscxActivity.this, R.layout.wlmsearch_list_item_sub, new ArrayList<YX_LXSearch_Info.YX_LXSearch_Sub>(), false) {
                    @Override
                    public void convert(AAViewHolder holder, YX_LXSearch_Info.YX_LXSearch_Sub t) {
                        TextView tv = holder.getTV(R.id.tv_wlmsearch_item_sub_info);
                        // IsDelete "1" adds the suffix "(已调出)" and "2" adds "(异常码)", both in red.
                        // Any other value shows the plain code, red only when it contains "淡储".
                        if ("1".equals(t.IsDelete)) {
                            tv.setText(t.WLM + "(已调出)");
                            tv.setTextColor(getResources().getColor(R.color.red_color));
                        } else if ("2".equals(t.IsDelete)) {
                            tv.setText(t.WLM + "(异常码)");
                            tv.setTextColor(getResources().getColor(R.color.red_color));
                        } else {
                            tv.setText(t.WLM);
                            if (t.WLM.contains("淡储")) {
                                tv.setTextColor(Color.RED);
                            } else {
                                tv.setTextColor(getResources().getColor(R.color.shen_color));
                            }
                        }
                    }
                };
                wlmAdapter.resetData(t.lstSubInfo);
                zlv_wlm.setAdapter(wlmAdapter);
            }
        };
        rad_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The label above the count becomes the checked button's text plus "件数". The click
                // then reruns the query, so switching between shipping and returns refreshes the
                // list at once.
                RadioButton radio = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                tv_codeName.setText(radio.getText().toString() + "件数");
                btn_cx.performClick();
            }
        });
        // Checking the shipping button fires the listener above only if its state changes. In that
        // case this line also starts the first query with the default dates.
        rad_fh.setChecked(true);
    }

    private void initHint() {
        // Loads an optional tip text. The hint view is filled and shown only when the JSON reply
        // has an "Info" key. Parse errors and request failures leave the hint as it was.
        MessageRequest msg = new MessageRequest("WLGZ/WLGZ.asmx/GetLXInfo_Tips");
        new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.has("Info")) {
                        mTvHint.setText(jb.getString("Info"));
                        mTvHint.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError() {

            }
        }.execute(msg);
    }

    protected void initSearch() {
        try {
            // The adapter is attached only on the first page, so a load-more adds rows without
            // resetting the list. This also swaps back from wlmSearchAdapter, because every caller
            // except onLoadMore sets page to 1 first.
            if (page == 1) {
                rslv_cxjg.setAdapter(mainInfoAdapter);
            }
            String method = "";
            String sdate = CommonClass.getEditText(et_startTime);
            String edate = CommonClass.getEditText(et_endTime);
            // The shipping button selects the GetLXHistoryByDate_Staff endpoint, and the returns
            // button selects the _TH_ variant. All other parameters are the same.
            if (rad_fh.isChecked()) {
                method = "WLGZ/WLGZ.asmx/GetLXHistoryByDate_Staff";
            } else {
                method = "WLGZ/WLGZ.asmx/GetLXHistoryByDate_TH_Staff";
            }
            MessageRequest msg = new MessageRequest(method);
            // Page size is fixed at 10. For example, page 3 asks the server for rows 21 to 30.
            msg.add("limit", String.valueOf(10));
            msg.add("page", String.valueOf(page));
            msg.add("WangDianID", wdID);
            msg.add("AccountID", CommonMethod_Share.getAccountId(this));
            msg.add("RetailerID", lssId);
            msg.add("StartDate", sdate);
            msg.add("EndDate", edate);
            msg.add("UserID", CommonMethod_Share.getUserId(this));
            searchLs = new SearchLs();
            searchLs.execute(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpaged query for one retailer. It swaps in the second adapter right away, so the old rows
     * disappear before the reply arrives. It sends the retailer and date range and does not touch
     * page.
     */
    private void initGetWlmData() {
        rslv_cxjg.setAdapter(wlmSearchAdapter);
        String sdate = CommonClass.getEditText(et_startTime);
        String edate = CommonClass.getEditText(et_endTime);
        MessageRequest msg = new MessageRequest("FarmerRecords/Farmer.asmx/GetLXToRetailer");
        msg.add("AccountID", CommonMethod_Share.getAccountId(this));
        msg.add("RetailerID", lssId);
        msg.add("StartDate", sdate);
        msg.add("EndDate", edate);
        msg.add("UserID", CommonMethod_Share.getUserId(this));
        getWlmData = new GetWlmData();
        getWlmData.execute(msg);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == et_startTime || v == et_endTime) {
                try {
                    // If the field text cannot be parsed, the calendar keeps whatever date it last
                    // held, and the picker opens on that date.
                    calendar.setTime(sdf.parse(getViewText(v)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog dpd = new DatePickerDialog(myActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picked date is written back to whichever field was clicked, and v is
                        // final so the listener can reach it.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        ((EditText) v).setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
            if (v == et_lss) {
                Intent intent = new Intent(LxLscxActivity.this, SearchLssActivity.class);
                intent.putExtra("tag", "流向历史查询");
                intent.putExtra("wdID", wdID);
                // The picked retailer comes back through onActivityResult with request code 1001.
                startActivityForResult(intent, 1001);
            }
            if (v == btn_cx) {
                // The retailer path is used only when shipping is checked and a retailer name is
                // present. The returns search always uses the paged path and ignores whether a
                // retailer is shown, though lssId still goes out as RetailerID. List mode 3 goes
                // with the paged search and mode 1 with the retailer search. The total-count strip
                // is shown only for the retailer search.
                if (rad_fh.isChecked()) {
                    if (TextUtils.isEmpty(et_lss.getText().toString())) {
                        rslv_cxjg.setListViewMode(3);
                        lin_jshj.setVisibility(View.GONE);
                        page = 1;
                        initSearch();
                    } else {
                        rslv_cxjg.setListViewMode(1);
                        lin_jshj.setVisibility(View.VISIBLE);
                        initGetWlmData();
                    }
                } else {
                    rslv_cxjg.setListViewMode(3);
                    lin_jshj.setVisibility(View.GONE);
                    page = 1;
                    initSearch();
                }
            }
            if (v == btn_left) {
                finish();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Applies the same choice as the query button: the paged search unless shipping is checked
        // with a retailer filled in. Unlike the button, it leaves the list view mode unchanged.
        if (!rad_fh.isChecked() || TextUtils.isEmpty(et_lss.getText().toString())) {
            lin_jshj.setVisibility(View.GONE);
            page = 1;
            initSearch();
        } else {
            lin_jshj.setVisibility(View.VISIBLE);
            initGetWlmData();
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request. It is lowered again when a later page comes back
        // empty or the request fails or is cancelled, so the next load asks for that same page
        // once more.
        page++;
        initSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the retailer picker is handled. A cancelled pick keeps the
        // previous retailer and list.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                lssWdID = data.getStringExtra("xzLssId");
                lssDpName = data.getStringExtra("xzlssDp");
                lssId = data.getStringExtra("xzLssId");
                et_lss.setText(lssDpName);
                // Picking a retailer reruns the query at once, using the same branch rules as the
                // query button with the new retailer filled in.
                if (rad_fh.isChecked()) {
                    rslv_cxjg.setListViewMode(1);
                    lin_jshj.setVisibility(View.VISIBLE);
                    initGetWlmData();
                } else {
                    rslv_cxjg.setListViewMode(3);
                    lin_jshj.setVisibility(View.GONE);
                    page = 1;
                    initSearch();
                }
            }
        }
    }

    class SearchLs extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception during the request becomes a null result, which onPostExecute
                // treats as a timeout.
                return MyHttpReq.GetReturnMsg(params[0], LxLscxActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // When the user cancels the dialog, onPostExecute is not run, so this undoes the page
            // raise from onLoadMore. Page never drops below 1.
            if (page > 1) {
                page--;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                // The refresh or load-more indicator is finished on every outcome, including
                // failure.
                rslv_cxjg.complete();
                if (result == null) {
                    if (page > 1) {
                        page--;
                    }
                    ShowDialog.showAlert(LxLscxActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        List<Store_LX_HistoryInfo> temp = GsonUtil.GsonToList(result.message, Store_LX_HistoryInfo.class);
                        // Page 1 replaces all rows, and later pages append. For example, if page 3
                        // returns an empty list, page falls back to 2 and a "no more" toast shows.
                        // The next load-more then asks for page 3 again.
                        if (page == 1) {
                            mainInfoAdapter.resetData(temp);
                        } else {
                            mainInfoAdapter.addData(temp);
                            if (temp.size() == 0) {
                                if (page > 1) {
                                    page--;
                                }
                                ShowDialog.showToast(LxLscxActivity.this, "没有更多内容了！");
                            }
                        }
                    } else {
                        // A reply whose success is not "true" also rolls back the page and shows
                        // the server's message as a toast.
                        if (page > 1) {
                            page--;
                        }
                        ShowDialog.showToast(LxLscxActivity.this, result.message);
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
                // The shared dialog's cancel listener is replaced on each run, so cancelling it
                // stops this search and not an earlier task.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        searchLs.cancel(true);
                    }
                });
                progressDialog.setMsg("正在查询...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GetWlmData extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], LxLscxActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Nothing is undone here, because the retailer search has no page counter to roll
            // back.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                rslv_cxjg.complete();
                // A null result comes from an exception in doInBackground and is shown as an
                // alert.
                if (result == null) {
                    ShowDialog.showAlert(LxLscxActivity.this, "服务器未返回数据");
                } else {
                    if (result.success.equals("true")) {
                        List<YX_LXSearch_Info> temp = GsonUtil.GsonToList(result.message, YX_LXSearch_Info.class);
                        try {
                            // Rows are replaced before the count is summed. If any LX_Number is
                            // not an integer, parseInt throws and the inner catch leaves the rows
                            // shown with the previous count text.
                            wlmSearchAdapter.resetData(temp);
                            if (temp.size() > 0) {
                                // The total is the sum of LX_Number over all rows. For example,
                                // rows with "3" and "5" show 8, and an empty list shows 0.
                                int wlmCount = 0;
                                for (int i = 0; i < temp.size(); i++) {
                                    wlmCount += Integer.parseInt(temp.get(i).LX_Number);
                                }
                                tv_wlmcount.setText("" + wlmCount);
                            } else {
                                tv_wlmcount.setText("0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Server-side failures are shown as an alert here, while the paged search
                        // shows them as a toast.
                        ShowDialog.showAlert(LxLscxActivity.this, result.message);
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
                // Cancelling the shared dialog cancels only this task, which is the latest
                // retailer search.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        getWlmData.cancel(true);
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
