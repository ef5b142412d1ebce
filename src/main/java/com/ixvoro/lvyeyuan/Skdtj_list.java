/*
 * Shows the receipt statistics handed over by the launching screen as a JSON string extra named
 * "Skdtjjg". onCreate sets up the title bar and a sort button. initData then parses the extra with
 * Gson into SkdtjjgInfo rows, sorts them by Amount from largest to smallest and gives them to the
 * adapter. Each tap on the button parses the same extra again and switches between ascending and
 * descending order, and px records which order is on screen.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Skdtj_Adapter;
import com.ixvoro.lvyeyuan.message.SkdtjjgInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 收款单统计结果
 */

public class Skdtj_list extends ActivityBase implements View.OnClickListener {
    private Gson gson;
    /**
     * Current sort direction: 1 after an ascending sort, 2 after a descending one. It starts at 0,
     * which onClick treats like 2, so the first tap switches to ascending.
     */
    int px;
    private Button btn_commit;
    private LoadingDialog progressDialog;
    private ListView tjjg;
    private Skdtj_Adapter dataAdapter;

    /**
     * Activity加载
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.skdtj_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title_show);
        titleTextView.setText("收款单统计结果");
        CommonMethod_1.initTitle(Skdtj_list.this);
        btn_commit = CommonMethod_1.initButtonTitle(this);
        // The down arrow matches the descending order that initData applies. onClick changes the
        // arrow whenever the order changes.
        btn_commit.setText("排序：↓");
        btn_commit.setVisibility(View.VISIBLE);
        // initVariable must run first to create gson and the adapter, and initView must run before
        // initData because initData sets the adapter on the ListView that initView finds.
        initVariable();
        initView();
        initListener();
        initData();

    }

    /**
     * 对各种常量、变量实例化
     */
    private void initVariable() {
        gson = new Gson();

        progressDialog = new LoadingDialog(Skdtj_list.this);

        dataAdapter = new Skdtj_Adapter(Skdtj_list.this);


    }

    /**
     * 获取各个view控件
     */
    private void initView() {
        tjjg = (ListView) findViewById(R.id.skdtj_listview);
    }

    /**
     * 初始化各个监听
     */
    private void initListener() {
        btn_commit.setOnClickListener(this);
    }

    /**
     * 界面上各种点击响应事件
     */
    @Override
    public void onClick(View v) {
        if (v == btn_commit) {
            // The toggle runs like this: px 0, tap, ascending (px 1); tap, descending (px 2); tap,
            // ascending again.
            if (px == 1) {
                px = 2;
                btn_commit.setText("排序：↓");

                Type type = new TypeToken<List<SkdtjjgInfo>>() {
                }.getType();
                // The rows are rebuilt from the intent extra instead of reordering the adapter's
                // current rows, so every sort starts from the same data.
                List<SkdtjjgInfo> delay = gson.fromJson(this.getIntent().getStringExtra("Skdtjjg"), type);
                Collections.sort(delay, new NodeIDComparator2());

                dataAdapter.resetData(delay);
                tjjg.setAdapter(dataAdapter);
            } else {
                px = 1;
                btn_commit.setText("排序：↑");
                Type type = new TypeToken<List<SkdtjjgInfo>>() {
                }.getType();
                List<SkdtjjgInfo> delay = gson.fromJson(this.getIntent().getStringExtra("Skdtjjg"), type);
                Collections.sort(delay, new NodeIDComparator1());

                dataAdapter.resetData(delay);
                tjjg.setAdapter(dataAdapter);
            }

        }
    }

    private void initData() {

        Type type = new TypeToken<List<SkdtjjgInfo>>() {
        }.getType();
        List<SkdtjjgInfo> delay = gson.fromJson(this.getIntent().getStringExtra("Skdtjjg"), type);
        // Default order: rows with amounts "7", "300" and "12.5" are shown as 300, 12.5, 7.
        Collections.sort(delay, new NodeIDComparator2());

        dataAdapter.resetData(delay);
        tjjg.setAdapter(dataAdapter);
    }


    /**
     * 按金额从大到小排序
     */
    public static class NodeIDComparator2 implements Comparator {
        public int compare(Object object1, Object object2)// 实现接口中的方法
        {


            // Amount is stored as text and parsed on every comparison, so a null or non-numeric
            // Amount makes the sort throw.
            double a = Double.parseDouble(((SkdtjjgInfo) object1).Amount);
            double b = Double.parseDouble(((SkdtjjgInfo) object2).Amount);

            // Returning -1 when the first amount is larger puts bigger amounts first. Equal
            // amounts return 0, and because Collections.sort is stable they keep their parsed
            // order.
            if (a > b)
                return -1;
            else if (a == b)
                return 0;
            return 1;
        }
    }

    /**
     * 按金额从小到大排序
     */
    public static class NodeIDComparator1 implements Comparator {
        public int compare(Object object1, Object object2)// 实现接口中的方法
        {

            double a = Double.parseDouble(((SkdtjjgInfo) object1).Amount);
            double b = Double.parseDouble(((SkdtjjgInfo) object2).Amount);
            // The reverse of NodeIDComparator2: the smaller amount sorts first, so 300, 7 and 12.5
            // come out as 7, 12.5, 300.
            if (a < b)
                return -1;
            else if (a == b)
                return 0;
            return 1;
        }
    }
}
