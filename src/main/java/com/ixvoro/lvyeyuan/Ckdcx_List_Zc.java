/*
 * Shows a result list taken from the "ckinfo" intent extra, decoded as a single CkList_Stat object
 * whose ProductList becomes the rows of a Ckdcx_Adapter_Leader. onCreate sets up the custom title
 * and then runs initVariable, initView and initData in that order, so the adapter and the list
 * both exist before any data is bound.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Ckdcx_Adapter_Leader;
import com.ixvoro.lvyeyuan.message.CkList_Stat;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;

/**
 * 出库单查询列表
 */
public class Ckdcx_List_Zc extends ActivityBase implements OnScrollListener {
    private ListView main_list;
    private Ckdcx_Adapter_Leader dataAdapter;
    private LoadingDialog progressDialog;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ckdcx_list_zc);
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
        // The adapter is created here so that initData can attach it to the list and fill it.
        dataAdapter = new Ckdcx_Adapter_Leader(this);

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
        // Unlike Ckdcx_List, the extra is decoded here as one JSON object rather than an array,
        // and only its ProductList field is shown.
        CkList_Stat listck = gson.fromJson(getIntent().getStringExtra("ckinfo"), CkList_Stat.class);
        dataAdapter.resetData(listck.ProductList);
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
