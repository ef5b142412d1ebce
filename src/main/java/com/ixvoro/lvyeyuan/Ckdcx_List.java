/*
 * Shows the outbound-order results that Ckdcx passes in. onCreate sets up the custom title, then
 * initVariable creates the adapter and initView finds the list. initData binds the adapter to the
 * list, decodes the "ckinfo" intent extra as a JSON array of CkInfo, and hands the whole list to
 * the adapter in one resetData call.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Ckdcx_Adapter;
import com.ixvoro.lvyeyuan.message.CkInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 出库单查询列表
 */
public class Ckdcx_List extends ActivityBase implements OnScrollListener {
    private ListView main_list;
    private Ckdcx_Adapter dataAdapter;
    private LoadingDialog progressDialog;
    private Gson gson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
        // the custom title to take effect.
        super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ckdcx_list);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv = (TextView) this.findViewById(R.id.tv_title_show);
        tv.setText("出库单查询结果");
        CommonMethod_1.initTitle(this);
        initVariable();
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
        dataAdapter = new Ckdcx_Adapter(this);

    }


    /**
     * 初始化控件
     */
    private void initView() {
        main_list = (ListView) findViewById(R.id.main_list);
    }

    /**
     * 初始化初始数据
     */
    private void initData() {
        main_list.setAdapter(dataAdapter);
        // The anonymous TypeToken subclass keeps the generic type List<CkInfo>, so Gson builds
        // CkInfo elements instead of generic maps.
        Type listType = new TypeToken<List<CkInfo>>() {
        }.getType();
        // Ckdcx only starts this screen with a reply longer than two characters, so a "no results"
        // reply never reaches this point.
        List<CkInfo> listck = gson.fromJson(getIntent().getStringExtra("ckinfo"), listType);
        dataAdapter.resetData(listck);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
