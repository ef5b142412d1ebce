/*
 * Lists the outlet's past abnormal-code handling records between a start date and an end date.
 * getDataInfo posts GetYCHistory with the shared page counter and both dates. Page 1 replaces the
 * list and later pages are appended, so the query button, pull-to-refresh and load-more all go
 * through page and the same request. Each record row nests a grid of its codes, coloured by class.
 * The date fields open a picker that parses and formats them with sdf.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.YC_Info_Main;
import com.ixvoro.lvyeyuan.message.YC_Info_Sub;
import com.ixvoro.lvyeyuan.message.YC_Search_Main;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.view.ZdyGridView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Ycmcl_lsActivity extends ActivityBase implements View.OnClickListener {
    private EditText edi_ks, edi_js;
    private Button btn_cx, btn_mx;
    private View view_wnr;
    private RefreshSwipeMenuListView listview;
    private TextView tv_hj;

    private AAComAdapter<YC_Info_Main> adapter;

    private String wdID;

    /**
     * Both date fields are parsed and formatted with this yyyy-MM-dd pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by both date fields; each tap reseeds it from the tapped field's text.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * 1-based page number, reset to 1 for every fresh query.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_ycmcl_ls);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv_title = (TextView) findViewById(R.id.tv_title_show);
        tv_title.setText("历史记录查询");
        CommonMethod_1.initTitle(Ycmcl_lsActivity.this);

        wdID = getIntent().getStringExtra("wdID");

        // initView fills the default dates, which the first getDataInfo reads as StartDate and
        // EndDate.
        initView();

        page = 1;
        // The first load passes true as MyAsyncTask's second argument, while refresh and load-more
        // pass false.
        getDataInfo(true);
    }

    /**
     * 加载控件
     */
    private void initView() {
        edi_ks = (EditText) findViewById(R.id.edi_ks);
        edi_js = (EditText) findViewById(R.id.edi_js);
        tv_hj = (TextView) findViewById(R.id.tv_hj);
        btn_cx = (Button) findViewById(R.id.btn_cx);
        btn_mx = (Button) findViewById(R.id.btn_mx);
        listview = (RefreshSwipeMenuListView) findViewById(R.id.listview);

        //无内容时显示
        view_wnr = findViewById(R.id.view_wnr);
        // Shown in place of the list whenever the adapter has no records.
        listview.setEmptyView(view_wnr);
        listview.setListViewMode(3);

        edi_ks.setOnClickListener(this);
        edi_js.setOnClickListener(this);
        btn_cx.setOnClickListener(this);
        btn_mx.setOnClickListener(this);

        adapter = new AAComAdapter<YC_Info_Main>(myActivity, R.layout.activity_ycmcl_ls_item) {
            @Override
            public void convert(AAViewHolder holder, YC_Info_Main item) {
                holder.setText(R.id.tv_item_wlm, item.YC_No);
                holder.setText(R.id.tv_item_lss, item.LX_ScanUserName);
                holder.setText(R.id.tv_item_count, item.LX_Number);
                holder.setText(R.id.tv_item_time, item.LX_ScanTime);

                LinearLayout ll_remark = holder.getLine(R.id.ll_remark);
                // The remark row is hidden when the remark is empty, so records without one show
                // no blank label.
                if (TextUtils.isEmpty(item.Remark)) {
                    ll_remark.setVisibility(View.GONE);
                } else {
                    ll_remark.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_remark, item.Remark);
                }
                //用第2层gridview,显示物流码及类型
                //设置明细 gridview
                ZdyGridView zdygv_wlmsearch_show = holder.getzdyGV(R.id.zdygv_wlmsearch_item);
                // A new inner adapter is built on every bind and filled with this record's own
                // lstSubInfo.
                final AAComAdapter<YC_Info_Sub> wlmSearchShowAdapter = new AAComAdapter<YC_Info_Sub>(myActivity,
                        R.layout.activity_ycmcl_ls_item_sub) {
                    @Override
                    public void convert(AAViewHolder holder, YC_Info_Sub item) {
                        TextView tv = holder.getTV(R.id.tv_wlmsearch_item_sub_info);
                        tv.setText(String.format("%1$s(%2$s类)", item.WLM, item.WLMType));
                        // Class C or a 淡储 code turns red; unlike the entry screen, no Info text is
                        // checked here.
                        if ("C".equals(item.WLMType)
                                || item.WLM.contains("淡储")) {
                            tv.setTextColor(getResources().getColor(R.color.red_color));
                        } else {
                            tv.setTextColor(getResources().getColor(R.color.qian_color));
                        }
                    }
                };
                wlmSearchShowAdapter.resetData(item.lstSubInfo);
                zdygv_wlmsearch_show.setAdapter(wlmSearchShowAdapter);
            }
        };
        listview.setAdapter(adapter);


        listview.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Restarts at page 1 so onSuccess replaces the list rather than appending.
                page = 1;
                getDataInfo(false);
            }

            @Override
            public void onLoadMore() {

                // The page is incremented before the request; onError steps it back if the request
                // fails.
                page++;
                getDataInfo(false);
            }
        });

        edi_ks.setText(CommonClass.getDateTime6(-1));
        edi_js.setText(CommonClass.getDateTime4());
    }

    @Override
    public void onClick(final View v) {
        //设置开始/结束时间
        if (v == edi_ks || v == edi_js) {
            // The picker opens on the field's current date; if the text fails to parse, calendar
            // keeps its previous value.
            try {
                calendar.setTime(sdf.parse(getViewText(v)));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The chosen date is written back into the tapped field v, which is why v is
                    // declared final.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    ((EditText) v).setText(sdf.format(calendar.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }

        // The query button restarts from page 1 with the dates currently in the fields.
        if (v == btn_cx) {
            page = 1;
            getDataInfo(true);
        }
    }

    private void getDataInfo(boolean is_show) {

        MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/GetYCHistory");
        // Each page asks for up to 10000 records.
        messageRequest.add("limit", "10000");
        messageRequest.add("page", String.valueOf(page));
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        messageRequest.add("WangDianID", wdID);
        messageRequest.add("AppType", "OA");
        messageRequest.add("StartDate", getViewText(edi_ks));
        messageRequest.add("EndDate", getViewText(edi_js));
        messageRequest.add("UserID", CommonMethod_Share.getUserId(myActivity));

        MyAsyncTask task = new MyAsyncTask(myActivity, is_show) {
            @Override
            protected void onSuccess(String result) {
                // complete() is called on both the success and the error path, so the list's
                // refresh or load state ends either way.
                listview.complete();

                YC_Search_Main entry_main = GsonUtil.GsonToBean(result, YC_Search_Main.class);
                // Page 1 replaces the records and later pages append, e.g. after one load-more the
                // list holds pages 1 and 2.
                if (page == 1) {
                    adapter.resetData(entry_main.lstSub_A);
                } else {
                    adapter.addData(entry_main.lstSub_A);
                }
                // The total shows the number of records currently listed, across all loaded pages.
                tv_hj.setText(String.format("合计件数:%1$d件", adapter.getCount()));
            }

            @Override
            protected void onError() {
                listview.complete();
                // A failed load-more steps back, so the next attempt asks for the same page; page
                // never drops below 1.
                if (page > 1) {
                    page--;
                }
            }
        };
        task.execute(messageRequest);
    }
}
