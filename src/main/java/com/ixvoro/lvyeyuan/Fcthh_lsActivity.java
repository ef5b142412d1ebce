/*
 * Shows a paged history of submitted return-to-factory batches for wdID between two dates, fetched
 * from GetFCHistory at 10 records per page. Each date field opens a picker that writes yyyy-MM-dd
 * back into it. The query button and pull-to-refresh reset page to 1, load-more increments it, and
 * a failed load rolls it back. Each response sets the totals line, replaces or appends batch rows,
 * and adds its lstSub_B entries, which the detail button passes as JSON to Fcthh_ls_cActivity.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.ixvoro.lvyeyuan.message.FC_Info_Main;
import com.ixvoro.lvyeyuan.message.FC_Info_Sub;
import com.ixvoro.lvyeyuan.message.FC_Search_C_Retailer;
import com.ixvoro.lvyeyuan.message.FC_Search_Main;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.view.ZdyGridView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Fcthh_lsActivity extends ActivityBase implements View.OnClickListener {
    private EditText edi_ks, edi_js;
    private TextView tv_hj;
    private Button btn_cx, btn_mx;
    private RefreshSwipeMenuListView listview;
    private View view_wnr;
    private AAComAdapter<FC_Info_Main> adapter;
    /**
     * Dates are both parsed from and written to the fields in this pattern, so a field's text
     * seeds the picker only if it matches yyyy-MM-dd.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by both date fields, so a failed parse leaves the picker at the last date set.
     */
    private Calendar calendar = Calendar.getInstance();
    private String wdID;
    /**
     * Collects FC_Search_C_Retailer entries across all loaded pages and is cleared only when a
     * page-1 response arrives.
     */
    private List<FC_Search_C_Retailer> lstSub_B = new ArrayList<FC_Search_C_Retailer>();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_fcthh_ls);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ((TextView) findViewById(R.id.tv_title_show)).setText("历史记录查询");
        CommonMethod_1.initTitle(myActivity);
        wdID = getIntent().getStringExtra("wdID");
        initView();
        page = 1;
        // The first load shows the progress dialog; refresh and load-more pass false.
        getDataInfo(true);
    }

    private void initView() {
        edi_ks = (EditText) findViewById(R.id.edi_ks);
        edi_js = (EditText) findViewById(R.id.edi_js);
        tv_hj = (TextView) findViewById(R.id.tv_hj);
        btn_cx = (Button) findViewById(R.id.btn_cx);
        btn_mx = (Button) findViewById(R.id.btn_mx);
        listview = (RefreshSwipeMenuListView) findViewById(R.id.listview);
        view_wnr = findViewById(R.id.view_wnr);
        listview.setEmptyView(view_wnr);
        listview.setListViewMode(3);
        edi_ks.setOnClickListener(this);
        edi_js.setOnClickListener(this);
        btn_cx.setOnClickListener(this);
        btn_mx.setOnClickListener(this);
        adapter = new AAComAdapter<FC_Info_Main>(myActivity, R.layout.activity_fcthh_ls_item) {
            @Override
            public void convert(AAViewHolder holder, FC_Info_Main itemData) {
                holder.setText(R.id.tv_item_wlm, itemData.FC_No);
                holder.setText(R.id.tv_item_lss, itemData.LX_ScanUserName);
                // The item total is the size of lstSubInfo, while the A, B and C figures come from
                // the server's per-batch counts.
                holder.setText(R.id.tv_item_count, itemData.lstSubInfo.size() + "件　 A类:" + itemData.LX_NumberA + "件　 B类:" + itemData.LX_NumberB + "件　 C类:" + itemData.LX_NumberC + "件");
                holder.setText(R.id.tv_item_time, itemData.LX_ScanTime);
                LinearLayout line = holder.getLine(R.id.ll_remark);
                if (TextUtils.isEmpty(itemData.Remark)) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.GONE);
                    holder.setText(R.id.tv_item_remark, itemData.Remark);
                }
                ZdyGridView zdyGV = holder.getzdyGV(R.id.zdygv_wlmsearch_item);
                // A fresh sub-adapter is built each time a row is bound, so the grid always shows
                // that batch's own codes.
                AAComAdapter<FC_Info_Sub> adapter_sub = new AAComAdapter<FC_Info_Sub>(myActivity, R.layout.activity_fcthh_ls_item_sub) {
                    @Override
                    public void convert(AAViewHolder holder, FC_Info_Sub itemData) {
                        TextView textview = holder.getTV(R.id.tv_wlmsearch_item_sub_info);
                        textview.setText(String.format("%1$s(%2$s类)", itemData.WLM, itemData.WLMType));
                        // Type C codes, and any code whose text contains "淡储", are drawn red.
                        if ("C".equals(itemData.WLMType) || itemData.WLM.contains("淡储")) {
                            textview.setTextColor(Color.RED);
                        } else {
                            textview.setTextColor(getResources().getColor(R.color.qian_color));
                        }
                    }
                };
                adapter_sub.resetData(itemData.lstSubInfo);
                zdyGV.setAdapter(adapter_sub);
            }
        };
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getDataInfo(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                getDataInfo(false);
            }
        });
        edi_ks.setText(CommonClass.getDateTime6(-1));
        edi_js.setText(CommonClass.getDateTime4());
    }

    @Override
    public void onClick(final View v) {
        if (v == edi_ks || v == edi_js) {
            try {
                calendar.setTime(sdf.parse(getViewText(v)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatePickerDialog dialog = new DatePickerDialog(myActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker reports months from 0, as Calendar does, so the values pass
                    // straight through.
                    calendar.set(year, month, dayOfMonth);
                    ((EditText) v).setText(sdf.format(calendar.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
        if (v == btn_mx) {
            Intent intent = new Intent(myActivity, Fcthh_ls_cActivity.class);
            // Holds entries from every page loaded so far, not just the last one.
            intent.putExtra("list", GsonUtil.GsonString(lstSub_B));
            startActivity(intent);
        }
        if (v == btn_cx) {
            // A new query always starts from page 1 so the response replaces the list instead of
            // appending.
            page = 1;
            getDataInfo(true);
        }
    }

    private void getDataInfo(boolean isDialog) {
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetFCHistory");
        request.add("limit", "10");
        request.add("page", String.valueOf(page));
        request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        request.add("WangDianID", wdID);
        request.add("AppType", "OA");
        request.add("StartDate", getViewText(edi_ks));
        request.add("EndDate", getViewText(edi_js));
        request.add("UserID", CommonMethod_Share.getUserId(myActivity));
        new MyAsyncTask(myActivity, isDialog) {
            @Override
            protected void onSuccess(String msg) {
                listview.complete();
                FC_Search_Main bean = GsonUtil.GsonToBean(msg, FC_Search_Main.class);
                // An empty count string counts as 0: with A "3", B "" and C "2" the line reads
                // 合计:5件 and the detail button is shown because C is above 0.
                int a = TextUtils.isEmpty(bean.WLM_A_Count) ? 0 : Integer.valueOf(bean.WLM_A_Count);
                int b = TextUtils.isEmpty(bean.WLM_B_Count) ? 0 : Integer.valueOf(bean.WLM_B_Count);
                int c = TextUtils.isEmpty(bean.WLM_C_Count) ? 0 : Integer.valueOf(bean.WLM_C_Count);
                int t = a + b + c;
                tv_hj.setText(String.format("合计:%1$d件　A类:%2$d件　B类:%3$d件　C类:%4$d件", t, a, b, c));
                if (c > 0) {
                    btn_mx.setVisibility(View.VISIBLE);
                } else {
                    btn_mx.setVisibility(View.GONE);
                }
                // Page 1 replaces the batch rows and clears the collected entries; later pages
                // append to both.
                if (page == 1) {
                    lstSub_B.clear();
                    adapter.resetData(bean.lstSub_A);
                } else {
                    adapter.addData(bean.lstSub_A);
                }
                lstSub_B.addAll(bean.lstSub_B);
            }

            @Override
            protected void onError() {
                listview.complete();
                // Stepping page back makes the next load-more request the same page again; page 1
                // is never decremented.
                if (page > 1) {
                    page--;
                }
            }
        }.execute(new MessageRequest[]{request});
    }
}
