/*
 * Shows one retailer's current-season farmer meeting from data passed in the launching intent,
 * with no network call. onCreate reads the "nmhItem" JSON and "lssName" extras and sets up the
 * custom title bar. It then runs initVariable, initView and initData in that order, because
 * initData needs the adapter and views that initView creates. initData parses the JSON into a
 * T_FarmerMeeting, loads its member list into the adapter and fills three summary counters, or
 * shows the empty view with zero counters when no data arrived. Pull-down and pull-up both just
 * repeat initData on the same string.
 */
package com.ixvoro.lvyeyuan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lvyeyuan.message.T_FarmerMeeting;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看当季农民会
 */
public class LookDjNmhActivity extends ActivityBase implements
        RefreshSwipeMenuListView.OnRefreshListener {
    private TextView title;// ToolBar标题
    private Button btn_left, btn_right;// ToolBar左按钮、右按钮
    private LoadingDialog progressDialog;// 菊花
    private RefreshSwipeMenuListView rslv;// 成员
    Gson gson;
    private List<T_FarmerBuyRecords_Meeting> nmhlist = new ArrayList<T_FarmerBuyRecords_Meeting>();// 农民会成员列表
    private View wnr;
    private String nmhItem = "";// 当季农民会
    private String lssName = "";// 零售商名称
    private TextView tv_nmhrs, tv_nhmljms, tv_nmhljxl;// 农民会成员人数，累计买苗，累计销量
    private AAComAdapter<T_FarmerBuyRecords_Meeting> chryAdapter;// 普通适配器

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView. setFeatureInt
        // afterwards installs R.layout.title, whose views are looked up below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_look_dj_nmh);
        Intent intent = this.getIntent();
        // getStringExtra returns null when the extra is absent, replacing the "" default. initData
        // tests with TextUtils.isEmpty, so null and empty both lead to the empty view.
        nmhItem = intent.getStringExtra("nmhItem");// 当季农民会
        lssName = intent.getStringExtra("lssName");// 零售商名称
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);// ToolBar标题
        btn_left = (Button) findViewById(R.id.btn_title_back);// ToolBar左按钮
        btn_right = (Button) findViewById(R.id.btn_title_exit);// ToolBar右按钮
        title.setText(lssName + "的农民会详情");
        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Only the back button is used on this screen, and it finishes the activity.
        btn_right.setVisibility(View.GONE);
        initVariable();
        initView();
        initData();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(LookDjNmhActivity.this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_nmh_chlist);// 成员
        tv_nmhrs = (TextView) findViewById(R.id.tv_nmh_chcount);
        tv_nhmljms = (TextView) findViewById(R.id.tv_nmh_ljms);
        tv_nmhljxl = (TextView) findViewById(R.id.tv_nmh_xlcount);
        wnr = findViewById(R.id.wnr_view);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);// 上下拉刷新模式
        // 适配数据
        chryAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(
                LookDjNmhActivity.this, R.layout.sndhxq_list_item, nmhlist, false) {
            @SuppressWarnings("deprecation")
            @Override
            public void convert(AAViewHolder helper, T_FarmerBuyRecords_Meeting item) {
                helper.setText(R.id.tv_nmhfrag_item_name, item.RealName);
                helper.setText(R.id.tv_nmhfrag_item_phone, item.Mobile);
                // BuyCount and ProductUnit are joined as text, so 12 and 袋 show as 12袋.
                helper.setText(R.id.tv_nmhfrag_item_gml, item.BuyCount + item.ProductUnit);
                TextView textView = helper.getTV(R.id.tv_nmhfrag_item_ms);
                // An area of 10000 or more gets a 10sp font instead of 16sp, so 12500 shows small
                // while 9999 stays at normal size. Both branches set the size explicitly so that a
                // reused row does not keep the size chosen for an earlier item.
                if (item.Mu >= 10000) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    textView.setText(String.valueOf(item.Mu));
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setText(String.valueOf(item.Mu));
                }
                // This view in the item layout is hidden on every row of this read-only list.
                helper.getTV(R.id.tv_nmhfrag_item_xg).setVisibility(View.GONE);
            }
        };
        rslv.setAdapter(chryAdapter);// 成员列表
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // complete() runs on every pass, including the first one from onCreate. A refresh or
        // load-more gesture that led here is therefore ended even though nothing is fetched.
        rslv.complete();
        if (!TextUtils.isEmpty(nmhItem)) {
            rslv.setVisibility(View.VISIBLE);
            wnr.setVisibility(View.GONE);
            T_FarmerMeeting nmhobj = GsonUtil.GsonToBean(nmhItem, T_FarmerMeeting.class);// 当季农民会对象
            double AllConvertBagCount = nmhobj.AllConvertBagCount;// 累计销量总袋数
            chryAdapter.resetData(nmhobj.lstFarmer);// 成员列表
            // The member count is the size of lstFarmer itself. The mu total comes from the AllMu
            // field rather than from a sum over the rows.
            tv_nmhrs.setText(nmhobj.lstFarmer.size() + "人");// 农民会人数
            tv_nhmljms.setText(nmhobj.AllMu + "亩");// 累计买苗
            // The bag total is passed to CommonClass.div together with 200.0 and 2, and the result
            // is shown with the 件 unit.
            tv_nmhljxl.setText(CommonClass.div(AllConvertBagCount, 200.0, 2) + "件");
        } else {
            rslv.setVisibility(View.GONE);
            wnr.setVisibility(View.VISIBLE);
            tv_nmhrs.setText("0人");// 农民会人数
            tv_nhmljms.setText("0亩");// 累计买苗
            tv_nmhljxl.setText("0包");
        }
    }

    @Override
    public void onRefresh() {// 下拉刷新
        // This re-parses the same intent string, so a refresh redisplays identical data.
        initData();
    }

    @Override
    public void onLoadMore() {// 上拉加载
        // Load-more also just reruns initData; there are no further pages to append here.
        initData();
    }
}
