package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.WaitCheck_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WCheckInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WaitCheck extends ActivityBase {
	private ListView listv;
	private EditText et_sxnr;
	private Button btn_sx;
	
	/**
	 * Holds only the most recent page parsed from the server; the adapter keeps the accumulated
	 * rows.
	 */
	private List<WCheckInfo> list;
	private WaitCheck_Adapter waitCheck_Adapter;
	private Gson gson = new Gson();
	
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Page 1 makes onPostExecute replace the adapter's rows, while any higher page is appended to
	 * them.
	 */
	private int currentPageNumber = 1; //加载的是第几页
	WCheckInfo wCheckInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_wait_check);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		TextView textView = (TextView)this.findViewById(R.id.tv_title_show);
		textView.setText("待审事项列表");
		CommonMethod_1.initTitle(this);
		// Created before initView because initView attaches it to the ListView.
		waitCheck_Adapter = new WaitCheck_Adapter(this);
        
		initView();
		initListener();
		// Runs last so that et_sxnr is already bound when the first request reads its text.
		initData();
	}
	
	private void initView(){
		et_sxnr = (EditText)findViewById(R.id.et_sxnr);
		btn_sx = (Button)findViewById(R.id.btn_sx);
		listv = (ListView)findViewById(R.id.waitc_liv);
		listv.setAdapter(waitCheck_Adapter);
		
		// Inflated without a parent so the same view can be added and removed as a list footer
		// more than once.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null); 
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
        loadMoreButton.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				// Disabling the button until the response arrives keeps a second tap from raising
 				// the page number twice for one load.
 				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				
				currentPageNumber++ ; //页号加1
				initData();
 			}
 		});

		// Removed after a short page; added again when a later response returns a full page.
		listv.addFooterView(loadMoreView);
	}
	
	private void initListener(){
		//调转到审批结果界面
		listv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(WaitCheck.this,Sp.class);
				// position indexes straight into the adapter's listData because the only extra
				// view in the list is a footer placed after the data rows.
				it.putExtra("Number", waitCheck_Adapter.listData.get(position).Number);
				// Request code 1002 is matched in onActivityResult to reload the list when Sp
				// returns RESULT_OK.
				startActivityForResult(it, 1002);
			}
        	
        });
		
		//查询按钮，注意要把查询条件带上
		btn_sx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list != null)
					list.clear();
				
				// Page 1 makes onPostExecute call resetData, so the filtered results replace the
				// old rows instead of being appended.
				currentPageNumber = 1;
				initData();	
			}
		});
	}
	
	private void initData(){
		MessageRequest msgRequest = new MessageRequest("coordination/coordination.asmx/toDoList");
		msgRequest.add("UserID", CommonMethod_Share.getUserId(WaitCheck.this));
		msgRequest.add("FQR", et_sxnr.getText().toString());
		// This page size must match the 100 that onPostExecute compares against to decide whether
		// more pages exist.
		msgRequest.add("limit", "100");
		msgRequest.add("page", String.valueOf(currentPageNumber));
		new WcReq().execute(msgRequest);
	}
	

	//当从任务评审界面返回，刷新数据
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data); 
		 if (resultCode == RESULT_OK&&requestCode==1002) { 
			 // Reloads from the first page, so rows from later pages that were loaded earlier are
			 // dropped by resetData.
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
            	// Any exception is turned into a null result, which onPostExecute reports as a
            	// timeout.
            	receiveMsg = MyHttpReq.GetReturnMsg(params[0],WaitCheck.this); 
            	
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
        		
        		if(receiveMsg!=null){
        			if(receiveMsg.success.equals("true")){
        				// Parses the message field as a JSON array of WCheckInfo.
        				list = gson.fromJson(receiveMsg.message, new TypeToken<List<WCheckInfo>>(){}.getType());
        				if(currentPageNumber == 1){
        					waitCheck_Adapter.resetData(list);
        				}
        				else{
        					waitCheck_Adapter.addAllItem(list);
        				}
        				
        				// A page shorter than the limit means the server has no more rows: 37 rows
        				// hides the footer, while exactly 100 keeps it, and an empty page after
        				// that removes it.
        				if(list.size()<100){
        					ShowDialog.showToast(WaitCheck.this, "数据全部加载完!");
        					listv.removeFooterView(loadMoreView);        					
        				}
        				else{
        					// An earlier short page may have removed the footer, so it is restored
        					// only when missing, which avoids adding it twice.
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
        					public void onItemClick(AdapterView<?> parent, View view,
        							int position, long id) {
        						Intent it = new Intent(WaitCheck.this,Sp.class);
        						it.putExtra("Number", waitCheck_Adapter.listData.get(position).Number);
        						startActivityForResult(it, 1002);
        					}
		        	
        				});
        			}
        			else{
        				// On a server error or a failed request the button is re-enabled and
        				// currentPageNumber is stepped back, so the next tap asks for the same page
        				// again.
        				if(currentPageNumber > 1){
        					currentPageNumber--;
        				}
        				loadMoreButton.setText("查看更多...");
    					loadMoreButton.setEnabled(true);
        				ShowDialog.showAlert(WaitCheck.this, receiveMsg.message);
        			}
        		}
        		else {
        			// A null response, caused by an exception in doInBackground, gets the same
        			// rollback: a failed load of page 3 returns the counter to 2, so the next tap
        			// asks for page 3 again.
        			if(currentPageNumber > 1){
        				currentPageNumber--;
        			}
        			loadMoreButton.setText("查看更多...");
					loadMoreButton.setEnabled(true);
        			ShowDialog.showAlert(WaitCheck.this, "访问超时！请重试！");
        		}
        	}catch (Exception ex) { 
        		// Any exception while applying the result is only printed; no alert is shown.
        		ex.printStackTrace(); 
        	} 
        } 

		@Override 
        protected void onPreExecute() { 
            try{
            	progressDialog = new LoadingDialog(WaitCheck.this);  
            	// Cancelling the dialog only closes it; the task keeps running and onPostExecute
            	// still handles the result.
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
