/*
 * Shows a read-only list of call log entries, passed in as a JSON string under the intent extra
 * "thjlxq", beneath a custom title with only a back button. initView sets up the list and its
 * adapter with the empty view showing, and initData then chooses between that empty view and the
 * list parsed from the string. Refresh and load-more both rerun initData on the same string, so
 * they redraw the list without fetching new entries.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.T_FarmerCallLog;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ThRecordActivity extends ActivityBase implements
        RefreshSwipeMenuListView.OnRefreshListener {
    private Button btn_left;
    private Button btn_right;
    private TextView title;
    private RefreshSwipeMenuListView rslv;// 历史列表
    private View wnr;// 无内容
    private AAComAdapter<T_FarmerCallLog> thjlAdapter;// 通话记录

    /**
     * JSON text of the call log list, set once from the intent in onCreate.
     */
    private String thjl = "";
    private List<T_FarmerCallLog> thjlList = new ArrayList<T_FarmerCallLog>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_th_record);
        Intent intent = getIntent();
        // Read before initView and initData, which both rely on it.
        thjl = intent.getStringExtra("thjlxq");
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);

        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        title.setText("通话记录详情");
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setVisibility(View.GONE);
        initView();
        initData();
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.threcord_list);
        wnr = findViewById(R.id.view);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        // Starts with the empty view visible; initData then decides which view to show.
        rslv.setVisibility(View.GONE);
        wnr.setVisibility(View.VISIBLE);

        thjlAdapter = new AAComAdapter<T_FarmerCallLog>(this,
                R.layout.threcord_list_item, thjlList, false) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerCallLog item) {
                holder.setText(R.id.tv_threcord_list_item_time,
                        item.CallTime);
                // FeeTime is shown as a count of minutes, so a FeeTime of 3 gives "通话3分钟".
                holder.setText(R.id.tv_threcord_list_item_thsc, "通话"
                        + item.FeeTime + "分钟");
                holder.setText(R.id.tv_threcord_list_item_phonenumber,
                        item.CallMobile);
            }
        };
        rslv.setAdapter(thjlAdapter);
    }

    private void initData() {
        rslv.complete();
        // 填充通话记录详情数据
        if ("[]".equals(thjl)) {
            rslv.setVisibility(View.GONE);
            wnr.setVisibility(View.VISIBLE);
        } else {
            rslv.setVisibility(View.VISIBLE);
            wnr.setVisibility(View.GONE);
            // The list is parsed from the same string again on every call.
            thjlAdapter.resetData(GsonUtil.GsonToList(thjl,
                    T_FarmerCallLog.class));
        }
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both redraw from the same intent string.
        initData();
    }

    @Override
    public void onLoadMore() {
        initData();
    }
}
