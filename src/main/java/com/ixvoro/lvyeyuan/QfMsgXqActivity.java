/*
 * Lists the recipients of one bulk message, read as a T_FarmerSmsMain from the JSON in the
 * "txlList" extra. initData parses it, hands its lstMobile rows to the adapter and shows
 * SendToUserCount as the headcount. Pull-to-refresh and load-more both just re-run that parse; no
 * request is made.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.T_FarmerSmsMain;
import com.ixvoro.lvyeyuan.message.T_FarmerSmsSub;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class QfMsgXqActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {
    private TextView title;
    private RefreshSwipeMenuListView rslv;
    private AAComAdapter<T_FarmerSmsSub> farmerAdapter;
    private TextView tv_rs;
    /**
     * The bulk message as JSON (T_FarmerSmsMain), given by the list in the "txlList" extra.
     */
    private String txlList = "";
    private List<T_FarmerSmsSub> farmerList = new ArrayList<>();
    /**
     * Passed to the adapter at construction; its rows are later supplied through resetData.
     */
    private List<T_FarmerSmsSub> farmerList1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_qf_msg_xq);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv_title = (TextView) findViewById(R.id.tv_title_show);
        Button btn_back = (Button) findViewById(R.id.btn_title_back);
        Button btn_exit = (Button) findViewById(R.id.btn_title_exit);
        tv_title.setText("群发人员名单");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_exit.setVisibility(View.GONE);
        txlList = getIntent().getStringExtra("txlList");
        initView();
        initData();
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.qfmsgxq_list);
        tv_rs = (TextView) findViewById(R.id.tv_qfmsgxq_rs);
        rslv.setOnRefreshListener(this);
        // 下拉刷新与上拉加载
        rslv.setListViewMode(3);
        // Each row shows name, mobile, bag count and mu; the tv_hytxl_item_cz view of the shared
        // row layout is hidden.
        farmerAdapter = new AAComAdapter<T_FarmerSmsSub>(QfMsgXqActivity.this, R.layout.hytxl_list_item, farmerList1, false) {
            @Override
            public void convert(AAViewHolder vh, T_FarmerSmsSub item) {
                vh.setText(R.id.tv_hytxl_item_name, item.RealName);
                vh.setText(R.id.tv_hytxl_item_phone, item.Mobile);
                TextView tv_cz = vh.getTV(R.id.tv_hytxl_item_cz);
                TextView tv_ms = vh.getTV(R.id.tv_hytxl_item_ms);
                TextView tv_bs = vh.getTV(R.id.tv_hytxl_item_bs);
                tv_bs.setText(item.BuyCount + "包");
                tv_ms.setText(item.Mu + "亩");
                tv_cz.setVisibility(View.GONE);
            }
        };
        rslv.setAdapter(farmerAdapter);
    }

    private void initData() {
        // Runs on every call, before the emptiness check, so a refresh or load-more with no data
        // still reaches it.
        rslv.complete();
        // An empty or missing extra leaves the list and the headcount unchanged.
        if (!TextUtils.isEmpty(txlList)) {
            T_FarmerSmsMain tfsm = GsonUtil.GsonToBean(txlList, T_FarmerSmsMain.class);
            farmerAdapter.resetData(tfsm.lstMobile);
            tv_rs.setText(tfsm.SendToUserCount + "人");
        }
    }

    @Override
    public void onRefresh() {
        // Both callbacks re-parse the same extra, so the list never holds more than txlList
        // provides.
        initData();
    }

    @Override
    public void onLoadMore() {
        initData();
    }
}
