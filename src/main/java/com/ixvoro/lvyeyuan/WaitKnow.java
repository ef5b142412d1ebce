/*
 * Shows items the current user is to be informed of, in a paged list filtered by two spinners and
 * the text in et_sxnr. initData sends a toKnowList request with the user id, that text, the
 * selected State and SPZT strings, a limit of 100 and currentPageNumber. WcReq performs the
 * request in the background, then replaces or appends the adapter's rows. currentPageNumber is
 * shared: the load-more footer increments it, while the search button and a RESULT_OK return from
 * Knowledge under request code 1003 reset it to 1. A failed response steps it back. Tapping a row
 * opens Knowledge with the row's Number and State and a fixed title.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.WaitKnow_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WCheckInfo;
import com.ixvoro.lvyeyuan.message.WKnowInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WaitKnow extends ActivityBase {
	private ListView listv;
	private EditText et_sxnr;
	private Button btn_sx;
	private Spinner spin_sxtj;
	private Spinner spin_spzt;
	
	/**
	 * Holds only the latest page parsed from the server; the adapter keeps the accumulated rows.
	 */
	private List<WKnowInfo> list;
	private WaitKnow_Adapter waitKnow_Adapter;
	private Gson gson = new Gson();
	private ArrayAdapter<String> adapter_sp;
	private ArrayAdapter<String> adapter_spzt;
	
	private View loadMoreView;
	private Button loadMoreButton;
	private int currentPageNumber = 1;
	/**
	 * Replaced with a new list in initView before the spinner adapter is built from it.
	 */
	private List<String> spinlist = new ArrayList<String>();
	private List<String> spztinlist = new ArrayList<String>();  //审批状态
	WCheckInfo wCheckInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_wait_know);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		TextView textView = (TextView)this.findViewById(R.id.tv_title_show);
		textView.setText("待知喻事项列表");
		CommonMethod_1.initTitle(this);
		waitKnow_Adapter = new WaitKnow_Adapter(this);
		
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		spin_sxtj = (Spinner)findViewById(R.id.spin_sxtj);
		spin_spzt = (Spinner)findViewById(R.id.spin_spzt);
		// The spinner's displayed text is sent unchanged as the State parameter, so these strings
		// are exactly the values the server receives.
		spinlist = new ArrayList<String>();
		spinlist.add("待处理");
		spinlist.add("已签收");
		
		spztinlist = new ArrayList<String>();
		// These labels likewise go to the server as the SPZT value, and selection 0 below makes
		// the first one the default filter.
		spztinlist.add("审批完成");
		spztinlist.add("待处理");
		spztinlist.add("退回");
		//适配器
		adapter_sp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinlist);
		adapter_sp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//加载适配器
		spin_sxtj.setAdapter(adapter_sp);
		spin_sxtj.setSelection(0);
		
		adapter_spzt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spztinlist);
		adapter_spzt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_spzt.setAdapter(adapter_spzt);
		spin_spzt.setSelection(0);
		
		btn_sx = (Button)findViewById(R.id.btn_sx);
		et_sxnr = (EditText)findViewById(R.id.et_sxnr);
		listv = (ListView)findViewById(R.id.waitc_liv);
		// The adapter must be created in onCreate before this point, since it is attached here.
		listv.setAdapter(waitKnow_Adapter);
		
		// Inflated without a parent so it can be detached and re-attached as a footer.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null); 
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
        loadMoreButton.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				// The button stays disabled until onPostExecute re-enables it, so one load cannot
 				// increment the page twice.
 				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				
				currentPageNumber++ ; //页号加1
				initData();
 			}
 		});

		// A short page removes it; a later full page from a new search or refresh restores it.
		listv.addFooterView(loadMoreView);
	}
	
	private void initListener(){
		btn_sx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 1 makes onPostExecute replace rather than append, so results for a new
				// filter never mix with rows from the previous one.
				currentPageNumber = 1;
				initData();

			}
		});
		
		listv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(WaitKnow.this,Knowledge.class);
				// position maps directly onto listData because the only extra view in the list is
				// a footer after the data rows.
				it.putExtra("Number", waitKnow_Adapter.listData.get(position).Number);
				it.putExtra("State", waitKnow_Adapter.listData.get(position).State);
				it.putExtra("Title", "待知喻事项详情");
				// Request code 1003 is what onActivityResult checks before reloading.
				startActivityForResult(it, 1003);
			}
        	
        });
	}
	
	private void initData(){
		MessageRequest msgRequest = new MessageRequest("coordination/coordination.asmx/toKnowList");
		msgRequest.add("UserID", CommonMethod_Share.getUserId(WaitKnow.this));
		if(et_sxnr.getText().toString() == null)
			msgRequest.add("FQR", "");
		else
			msgRequest.add("FQR", et_sxnr.getText().toString());
		// getSelectedItem yields a string from spinlist; the cast matches the ArrayAdapter<String>
		// set in initView.
		msgRequest.add("State",(String)spin_sxtj.getSelectedItem());
		msgRequest.add("SPZT",(String)spin_spzt.getSelectedItem());
		// Must stay equal to the 100 used in onPostExecute to judge whether another page exists.
		msgRequest.add("limit", "100");
		msgRequest.add("page", String.valueOf(currentPageNumber));
		new WcReq().execute(msgRequest);
	}
	
	//当从任务评审界面返回，刷新数据
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data); 
		 if (resultCode == RESULT_OK&&requestCode==1003) { 
			 // Reloading from page 1 drops any further pages that were shown, because resetData
			 // replaces all rows.
			 currentPageNumber = 1;
			 initData();
		 } 
	}
	
	class WcReq extends AsyncTask<MessageRequest, Integer, MessageResponse>{ 
        
		private LoadingDialog progressDialog;  
		 
        @Override 
        protected MessageResponse doInBackground(MessageRequest... params) { 
        	MessageResponse receiveMsg = null;
            try { 
            	// Any exception becomes a null result, which onPostExecute reports as a timeout.
            	receiveMsg = MyHttpReq.GetReturnMsg(params[0],WaitKnow.this); 
            	
            } catch (Exception e) { 
            	receiveMsg = null;
            } 
            
            return receiveMsg; 
        } 
         
        @Override 
        protected void onCancelled() { 
            super.onCancelled(); 
        } 
         
        @Override 
        protected void onPostExecute(MessageResponse receiveMsg) { 
        	try{
        		progressDialog.dismiss(); 
        		
        		if(receiveMsg != null){
        			if(receiveMsg.success.equals("true")){
        				// Logs the raw JSON payload at info level before it is parsed.
        				Log.i("----------", receiveMsg.message);
        				// Parses the message field as a JSON array of WKnowInfo.
        				list = gson.fromJson(receiveMsg.message, new TypeToken<List<WKnowInfo>>(){}.getType());
        				if(currentPageNumber == 1){
        					waitKnow_Adapter.resetData(list);
        				}
        				else{
        					waitKnow_Adapter.addAllItem(list);
        				}
        				
        				// A short page ends paging: 37 rows removes the footer, while 100 rows
        				// keeps it so that the next page can be requested.
        				if(list.size() < 100){
        					ShowDialog.showToast(WaitKnow.this, "数据全部加载完!");
        					listv.removeFooterView(loadMoreView);        					
        				}
        				else{
        					// The footer is re-added only if a previous short page removed it,
        					// preventing a duplicate footer.
        					if(listv.getFooterViewsCount() == 0){
        						listv.addFooterView(loadMoreView);
        					}
        					loadMoreButton.setText("查看更多...");
        					loadMoreButton.setEnabled(true);
        					
        				}
        				//重新设置列表点击事件
        				listv.setClickable(true);
        				listv.setOnItemClickListener(new OnItemClickListener() {

        					@Override
        					public void onItemClick(AdapterView<?> parent,
        							View view, int position, long id) {
        						Intent it = new Intent(WaitKnow.this,Knowledge.class);
        						it.putExtra("Number", waitKnow_Adapter.listData.get(position).Number);
        						it.putExtra("State", waitKnow_Adapter.listData.get(position).State);
        						it.putExtra("Title", "待知喻事项详情");
        						startActivityForResult(it, 1003);
        					}
		        	
        				});
        			}
        			else{
        				// On a server error the button is re-enabled and the incremented page
        				// number is rolled back, so a retry asks for the same page.
        				if(currentPageNumber > 1){
        					currentPageNumber--;
        				}
        				loadMoreButton.setText("查看更多...");
    					loadMoreButton.setEnabled(true);
        				ShowDialog.showAlert(WaitKnow.this, receiveMsg.message);
        			}
        		}
        		else {
        			// A null response rolls back too: a failed load of page 2 returns the counter
        			// to 1, so the next tap requests page 2 again.
        			loadMoreButton.setText("查看更多...");
					loadMoreButton.setEnabled(true);
        			if(currentPageNumber > 1){
        				currentPageNumber--;
        			}
        			ShowDialog.showAlert(WaitKnow.this, "访问超时！请重试！");
        		}
        	}catch (Exception ex) { 
        		// Any exception while applying the result is only printed; the user sees no alert.
        		ex.printStackTrace(); 
        	} 
        } 

		@Override 
        protected void onPreExecute() { 
            try{
            	progressDialog = new LoadingDialog(WaitKnow.this);  
            	// Cancelling only closes the dialog; the task is not cancelled and onPostExecute
            	// still runs.
            	progressDialog.setOnCancelListener(new OnCancelListener() {
     				@Override
	     			public void onCancel(DialogInterface dialog) {
	     				dialog.dismiss();
	     			}
	     		});
	     		progressDialog.setMsg("正在获取数据...");
            	progressDialog.show(); 
            	
            }catch (Exception ex) { 
                ex.printStackTrace(); 
            } 
        }
	}
}
