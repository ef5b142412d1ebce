/*
 * Shows the statistics result passed in by Cptj. The JSON string in the cptj intent extra is
 * parsed as a list of Cptjinfo and handed to a CptjAdapter on the list view. No request is made
 * here; the screen only renders what the caller sent.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.CptjAdapter;
import com.ixvoro.lvyeyuan.message.Cptjinfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Cptj_list extends ActivityBase implements AbsListView.OnScrollListener {
    private LoadingDialog progressDialog;
    private ListView main_list;
    private CptjAdapter dataAdapter;
    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.cplx_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        TextView tv = (TextView) findViewById(R.id.tv_title_show);
        tv.setText("产品统计结果");
        CommonMethod_1.initTitle(this);
        initVariable();
        initView();
        initListener();
       initData();
    }

    private void initVariable(){
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
        dataAdapter=new CptjAdapter(this); 
        
    }
    private void initView(){
        main_list=(ListView) findViewById(R.id.cplx_listview);       
    }
    /**
     * The adapter is attached first, and resetData then fills it from the parsed list. The extra
     * must be a JSON array of Cptjinfo objects for this TypeToken parse to yield a list.
     */
    private void initData(){
    	 main_list.setAdapter(dataAdapter);
    	 Type collectionType = new TypeToken<List<Cptjinfo>>(){}.getType();
    	 	List<Cptjinfo> lsdata=gson.fromJson(getIntent().getStringExtra("cptj"), collectionType);
    	 dataAdapter.resetData(lsdata);
    	 
    }

    private void initListener(){

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
