/*
 * Shows warehouse-issue query results that an earlier screen passes in as JSON text. onCreate
 * installs the custom title bar, then builds the Gson parser, loading dialog and list adapter,
 * binds the ListView, and finally parses the "ckinfo" extra into CkList_Stat_ZJL rows for the
 * adapter.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Ckdcx_Adapter_Leader_Zjl;
import com.ixvoro.lvyeyuan.message.CkList_Stat_ZJL;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Ckdcx_List_Zjl extends ActivityBase implements OnScrollListener{
	
	private ListView main_list;
	
	private Ckdcx_Adapter_Leader_Zjl dataAdapter;
	private LoadingDialog progressDialog;

	private Gson gson;  
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, and its layout set
		// with setFeatureInt only after it, so this order must stay.
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 	
		//加载自定义布局	
	    setContentView(R.layout.ckdcx_list_zjl);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title); 
	    ((TextView) findViewById(R.id.tv_title_show)).setText("出库单查询结果");
	    CommonMethod_1.initTitle(this);
	    
		initVariable();
		initView();
		initListener();
		// initData must run last, because it needs gson and dataAdapter from initVariable and
		// main_list from initView.
		initData();
	}
	
	private void initVariable(){
		gson=new Gson();
		progressDialog=new LoadingDialog(this);
		dataAdapter=new Ckdcx_Adapter_Leader_Zjl(this);
	}
	
	private void initView()
	{
		
		main_list=(ListView) findViewById(R.id.main_list);
	}
	
	
	/**
	 * The adapter is attached first and then filled through resetData, so the list draws once the
	 * parsed rows arrive.
	 */
	private void initData()
	{	
		main_list.setAdapter(dataAdapter);
		
		// A TypeToken keeps the List element type, which erasure would lose, so Gson builds
		// CkList_Stat_ZJL objects rather than generic maps.
		Type type=new TypeToken<List<CkList_Stat_ZJL>>() {}.getType(); 
		// The "ckinfo" extra is read as a JSON array; the result is passed to resetData as parsed,
		// with no check for an empty or null list.
		List<CkList_Stat_ZJL> list=gson.fromJson(getIntent().getStringExtra("ckinfo"),type);
		dataAdapter.resetData(list);
			
	}
	
	
	private void initListener(){													  	
				
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3){
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
}
