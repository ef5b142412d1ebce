/*
 * Runs a paged query of transfer orders for a chosen site and date range, and shows the results in
 * a pull-to-refresh list. Clicking a date field opens a date picker that starts at the date in
 * that field. The site field opens a picker activity that fills the field's text and tag. The
 * query button, a refresh and load-more all call initSearch, which builds a request from the
 * fields and the shared page counter and runs a SearchLs task. That task replaces the list on page
 * 1 and appends to it on later pages. A second task type, GetWlmData, fills wlmSearchAdapter and
 * the count label from a response of a different item type.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyGridView;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementing OnRefreshListener lets the list call onRefresh when it is pulled down and
 * onLoadMore when it reaches the bottom.
 */
public class WddblscxActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener{
    private View wnr;
    private RefreshSwipeMenuListView rslv_cxjg;
    private EditText et_startTime, et_endTime, et_lss;
    private Button btn_cx,btn_left;
    private LinearLayout lin_jshj,ll_remark;

    private TextView title,tv_wlmcount;

    GetWlmData getWlmData;
    /**
     * Holds the latest SearchLs so the loading dialog's cancel listener can cancel it; each
     * initSearch call replaces it with a new task.
     */
    SearchLs searchLs;
    /**
     * Both task types share this dialog, and each one's onPreExecute replaces its cancel listener
     * and message before showing it.
     */
    private LoadingDialog progressDialog;//加载框
    Gson gson;

    private AAComAdapter<YX_LXSearch_Info> wlmSearchAdapter;
    private AAComAdapter<Store_LX_HistoryInfo> mainInfoAdapter;

    /**
     * A 1-based page index sent with a fixed limit of 10; the query button and onRefresh set it to
     * 1, and onLoadMore raises it.
     */
    private int page = 1;
    private String dqTime;
    /**
     * Both parses a date field's text into calendar and writes the picked date back. Field text
     * must stay in year-month-day form, or the parse fails.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by both date fields; it is set from the clicked field before the picker opens, so the
     * picker starts at that field's date.
     */
    private Calendar calendar = Calendar.getInstance();

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView. setFeatureInt then
        // assigns its layout once content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_wddblscx);
        //加载自定义标题
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        title.setText("历史调拨单查询");
        btn_left.setOnClickListener(onClick);

        CommonMethod_1.initTitle(ActivityBase.myActivity);
        // initData builds mainInfoAdapter, which initSearch binds to the list, so it must run
        // before any query.
        initVariable();
        initView();
        initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        tv_wlmcount = (TextView) findViewById(R.id.tv_wlmsea_count);

        lin_jshj = (LinearLayout) findViewById(R.id.lin_jshj);

        et_startTime = (EditText) findViewById(R.id.et_lscx_awdsj_kssj);
        et_endTime = (EditText) findViewById(R.id.et_lscx_awdsj_jssj);
        et_lss = (EditText) findViewById(R.id.et_lscx_lss_cx);
        btn_cx = (Button) findViewById(R.id.btn_lscx_lss_cx);
        rslv_cxjg = (RefreshSwipeMenuListView) findViewById(R.id.lv_lscx_jg);


        //添加一个空View
        wnr = findViewById(R.id.view_slcx_wnr);
        // The list shows wnr in its place whenever the bound adapter holds no rows.
        rslv_cxjg.setEmptyView(wnr);

        // TYPE_NULL keeps the soft keyboard from opening, so these fields act as buttons. Their
        // text changes only through the date picker or the site picker result.
        et_startTime.setInputType(InputType.TYPE_NULL);
        et_endTime.setInputType(InputType.TYPE_NULL);
        et_lss.setInputType(InputType.TYPE_NULL);//设置不弹出键盘

        rslv_cxjg.setOnRefreshListener(this);

        //设置默认日期
        dqTime = CommonClass.getDateTime4();
        // Default range: start text from getDateStartTime, end text from the current date string.
        // Both are parsed later by sdf when the field is clicked.
        et_startTime.setText(CommonClass.getDateStartTime());
        et_endTime.setText(dqTime);

        et_startTime.setOnClickListener(onClick);
        et_endTime.setOnClickListener(onClick);
        et_lss.setOnClickListener(onClick);
        btn_cx.setOnClickListener(onClick);
    }

    private void initData() {
        // Renders one history order per row. The row binding builds a fresh nested adapter for
        // that order's lstSub items each time it runs.
        mainInfoAdapter = new AAComAdapter<Store_LX_HistoryInfo>(WddblscxActivity.this, R.layout.wddblscx_item) {
            @Override
            public void convert(AAViewHolder holder, Store_LX_HistoryInfo data) {

                TextView tvSHState = holder.getTV(R.id.tv_state);

                // Review state: 0 and 2 show a label in red, 1 shows a label in white, and any
                // other value clears the label.
                switch (data.SHState){
                    case 0:
                        tvSHState.setText("（待审核）");
                        tvSHState.setTextColor(Color.RED);
                        break;
                    case 1:
                        tvSHState.setText("（审核通过）");
                        tvSHState.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        tvSHState.setText("（退回）");
                        tvSHState.setTextColor(Color.RED);
                        break;
                    default:
                        tvSHState.setText("");
                        tvSHState.setTextColor(getResources().getColor(R.color.white));
                        break;
                }

                holder.setText(R.id.tv_item_wlm, data.LX_No);
                holder.setText(R.id.tv_ksname, data.LX_ScanUserDpet);
                holder.setText(R.id.tv_jsname, data.LX_Target);
                holder.setText(R.id.tv_item_count, data.LX_Number);
                holder.setText(R.id.tv_item_time, data.LX_ScanTime);
                // The remark row is visible only when Remark is non-empty; otherwise it is
                // collapsed with GONE, so it takes no space.
                ll_remark = holder.getLine(R.id.ll_remark);

                if (!TextUtils.isEmpty(data.Remark)) {
                    ll_remark.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_remark, data.Remark);
                } else {
                    ll_remark.setVisibility(View.GONE);
                }

                // The nested list gets a new adapter on every bind, so a recycled row never shows
                // a previous order's sub-items.
                ZdyListView nlv = holder.getzdyLV(R.id.zlv_wlm);
                AAComAdapter<Store_LX_HistorySub> nAdapter = new AAComAdapter<Store_LX_HistorySub>(WddblscxActivity.this, R.layout.lxlscx_sub_wlm_item) {
                    @Override
                    public void convert(AAViewHolder holder, Store_LX_HistorySub data) {
                        TextView tv_wlm = holder.getTV(R.id.tv_wlm);
                        tv_wlm.setText(data.WLM);
                        // Entries whose WLM text contains the marker shown are coloured red; all
                        // others use shen_color.
                        if (data.WLM.contains("淡储")) {
                            tv_wlm.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            tv_wlm.setTextColor(getResources().getColor(R.color.shen_color));
                        }
                    }
                };
                nAdapter.resetData(data.lstSub);
                nlv.setAdapter(nAdapter);
            }
        };

        // Starts with an empty list and is not bound to any view here; GetWlmData resets its data
        // and sums the count.
        wlmSearchAdapter = new AAComAdapter<YX_LXSearch_Info>(WddblscxActivity.this, R.layout.wlmsearch_list_item, new ArrayList(), false) {
            @Override
            public void convert(AAViewHolder holder, YX_LXSearch_Info data) {
                holder.setText(R.id.tv_item_wlm, data.LX_No);
                holder.setText(R.id.tv_item_lss, data.LX_ScanUser);
                holder.setText(R.id.tv_item_count, data.LX_Number);
                holder.setText(R.id.tv_item_time, data.LX_ScanTime);
                LinearLayout ll_remark = holder.getLine(R.id.ll_remark);

                if (TextUtils.isEmpty(data.Remark)) {
                    ll_remark.setVisibility(View.GONE);
                } else {
                    ll_remark.setVisibility(View.GONE);
                    holder.setText(R.id.tv_item_remark, data.Remark);
                }

                ZdyGridView zdyGridView = holder.getzdyGV(R.id.zdygv_wlmsearch_item);

                // Returning true for every touch event consumes it in the listener, so the grid's
                // own touch handling never receives it.
                zdyGridView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_MOVE:
                                return true;
                        }
                        return true;
                    }
                });

                AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub> aaComAdapter = new AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub>(WddblscxActivity.this, R.layout.wlmsearch_list_item_sub, new ArrayList(), false) {
                    @Override
                    public void convert(AAViewHolder viewHolder, YX_LXSearch_Info.YX_LXSearch_Sub subdata) {
                        TextView tv_wlmsearch_item_sub_info = viewHolder.getTV(R.id.tv_wlmsearch_item_sub_info);
                        // The two flagged IsDelete values append a suffix and turn red. Any other
                        // value, including null, shows the plain code in qian_color.
                        if ("1".equals(subdata.IsDelete)) {//物流码已被调出的
                            tv_wlmsearch_item_sub_info.setText(subdata.WLM + "(已调出)");
                            tv_wlmsearch_item_sub_info.setTextColor(getResources().getColor(R.color.red_color));
                        } else if ("2".equals(subdata.IsDelete)) {//异常码
                            tv_wlmsearch_item_sub_info.setText(subdata.WLM + "(异常码)");
                            tv_wlmsearch_item_sub_info.setTextColor(getResources().getColor(R.color.red_color));
                        } else {
                            tv_wlmsearch_item_sub_info.setText(subdata.WLM);
                            tv_wlmsearch_item_sub_info.setTextColor(getResources().getColor(R.color.qian_color));
                        }
                    }
                };
                aaComAdapter.resetData(data.lstSubInfo);
                zdyGridView.setAdapter(aaComAdapter);
            }
        };
    }

    //界面点击事件
    View.OnClickListener onClick = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(final View v) {
            // The date fields and the site field are all handled by this one shared listener. Each
            // if checks which view was clicked.
            if (v == et_startTime || v == et_endTime) {//添加点击事件，点击后弹出日期选择框
                try {
                    // If the text does not parse, the exception is only printed, and the picker
                    // opens at whatever date calendar last held.
                    calendar.setTime(sdf.parse(getViewText(v)));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                new DatePickerDialog(ActivityBase.myActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // v is the field that was clicked, so the picked date goes back into the
                        // same field that opened the dialog.
                        calendar.set(year, monthOfYear, dayOfMonth);//更改Calendar的年，月，日
                        ((EditText) v).setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

            }
            if (v == et_lss) {
                // 地点选择
                Intent intent = new Intent(WddblscxActivity.this, XzwdActivity.class);
                intent.putExtra("tag", "网点调拨");
                startActivityForResult(intent, 1001);
            }

            if (v == btn_cx) {//查询
                // Resetting to page 1 makes initSearch rebind the adapter and makes SearchLs
                // replace the rows rather than append.
                page = 1;
                initSearch();
            }

            if (v == btn_left) {//返回事件
                finish();
            }
        }
    };

    //历史调拨单查询
    protected void initSearch() {
        try {
            // Later pages keep the current adapter, so SearchLs can append to the rows already
            // shown.
            if (page == 1) {//第一页时重新绑定Adapter
                rslv_cxjg.setAdapter(mainInfoAdapter);
            }
            String startTime = CommonClass.getEditText(et_startTime);
            String endTime = CommonClass.getEditText(et_endTime);
            MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/GetLXHistoryByDate_WDDB_Staff");
            // Each request asks for 10 rows for the current page number, sent as strings.
            messageRequest.add("limit", String.valueOf(10));
            messageRequest.add("page", String.valueOf(page));
            // The site id comes from the field's tag, set in onActivityResult. It stays null until
            // a site has been picked.
            messageRequest.add("WangDianID", (String) et_lss.getTag());
            messageRequest.add("AccountID", CommonMethod_Share.getAccountId(this));
            messageRequest.add("StartDate", startTime);
            messageRequest.add("EndDate", endTime);
            messageRequest.add("UserID", CommonMethod_Share.getUserId(this));
            // A new task is created on each call, because an AsyncTask instance can only be
            // executed once.
            searchLs = new SearchLs();
            searchLs.execute(messageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always re-queries from page 1; the totals row is hidden when no site is
        // selected and shown when one is.
        if (TextUtils.isEmpty(et_lss.getText().toString())) {//调拨网点没有值时，隐藏合计并重新查询
            lin_jshj.setVisibility(View.GONE);
            page = 1;
            initSearch();
        } else {
            lin_jshj.setVisibility(View.VISIBLE);
            page = 1;
            initSearch();
        }
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request; SearchLs rolls it back if that page comes back
        // empty or the request fails or is cancelled.
        page = page + 1;
        initSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1001 is read. The name becomes the text (empty if
        // missing), and the id goes into the tag for initSearch.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            String wdID = data.getStringExtra("wdID");
            String wdName = data.getStringExtra("wdName");
            et_lss.setText(TextUtils.isEmpty(wdName) ? "" : wdName);
            et_lss.setTag(wdID);
        }
    }

    //获取关联物流码列表
    class GetWlmData extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception becomes a null result, which onPostExecute reports as no data
                // returned by the server.
                return MyHttpReq.GetReturnMsg(params[0], WddblscxActivity.this);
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
                // The dialog and the list's refresh indicator are closed before the result is
                // checked, so neither stays open on error.
                progressDialog.dismiss();
                rslv_cxjg.complete();
                if (result == null) {
                    ShowDialog.showAlert(WddblscxActivity.this, "服务器未返回数据");
                } else {
                    if (result.success.equals("true")) {
                        List<YX_LXSearch_Info> infos = GsonUtil.GsonToList(result.message, YX_LXSearch_Info.class);
                        try {//更新物流码总数量
                            wlmSearchAdapter.resetData(infos);
                            // Example: LX_Number values "3" and "5" give 8. A non-numeric value
                            // throws inside the inner try, after the adapter has already been
                            // reset, and the label keeps its old text.
                            if (infos.size() > 0) {//有数据时累加数量
                                int a = 0;
                                for (int i = 0; i < infos.size(); i++) {
                                    a = a + Integer.parseInt(infos.get(i).LX_Number);
                                }
                                tv_wlmcount.setText(a + "");
                            } else {//否则没有数据，显示0
                                tv_wlmcount.setText("0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ShowDialog.showAlert(WddblscxActivity.this, result.message);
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
                // The listener is tied to the getWlmData field, so dismissing the dialog by back
                // press cancels whichever task that field holds.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        getWlmData.cancel(true); //如果Task还在运行，则先取消它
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
     * Runs the history query built by initSearch and applies the result to mainInfoAdapter and to
     * the page counter.
     */
    class SearchLs extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], WddblscxActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute. The page >
            // 1 guard keeps the counter at 1 or above.
            if (page > 1) {
                page--;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                rslv_cxjg.complete();
                // A null result means the request threw in doInBackground. A later page is undone
                // so the next load-more asks for it again.
                if (result == null) {
                    if (page > 1) {
                        page--;
                    }
                    ShowDialog.showAlert(WddblscxActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        List<Store_LX_HistoryInfo> infos = GsonUtil.GsonToList(result.message, Store_LX_HistoryInfo.class);
                        // Page 1 replaces all rows, and later pages are appended after the
                        // existing ones.
                        if (page == 1) {
                            mainInfoAdapter.resetData(infos);
                        } else {
                            mainInfoAdapter.addData(infos);
                            //加载的当前页码没有数据时，页码大于1则自动减1
                            if (infos.size() == 0) {
                                if (page > 1) {
                                    page--;
                                }
                                ShowDialog.showToast(WddblscxActivity.this, "没有更多内容了！");
                            }
                        }
                    } else {
                        // For a response with success other than "true", the server's message is
                        // shown as a toast, and a later page is undone.
                        if (page > 1) {
                            page--;
                        }
                        ShowDialog.showToast(WddblscxActivity.this, result.message);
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
                // This replaces any cancel listener set by an earlier task, so cancelling the
                // dialog stops only the most recent search.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        searchLs.cancel(true); //如果Task还在运行，则先取消它
                    }
                });
                progressDialog.setMsg("正在查询...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
