/*
 * Lists notices page by page with a "load more" footer. getData builds a list request for
 * currentPageNumber with a page size of 10 and runs it on a new MTallcycp task. The reply's result
 * rows are appended to the adapter, and totalCounts decides whether the footer is added or
 * removed. The footer button advances currentPageNumber before fetching, and restoreLoadMore steps
 * it back when a fetch fails. Tapping a row clears its IsRead flag and opens the detail screen
 * with that row serialized as JSON in the "yjxx" extra.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zbzs_Yjxx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.Yjxx;
import com.ixvoro.lvyeyuan.message.Yjxx_Result;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

public class Zbzs_Yjxx extends ActivityBase implements View.OnClickListener,AbsListView.OnScrollListener {
	Zbzs_Yjxx_Adapter yjxx_Adapter;
	/**
	 * Holds the most recently started task, so the progress dialog's cancel listener reaches the
	 * current request.
	 */
	MTallcycp mTallcycp;
	private Gson gson;
	LoadingDialog progressDialog;
//分页调用	
	//显示数据用的listView
	ListView listView;
	//显示的当前页数
	private int currentPageNumber=1;
	//加载更多的按钮区域
	private View loadMoreView;
	//加载更多的按钮
	private Button loadMoreButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cycpgl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title); 
		
		//设置标题栏显示内容
		TextView top_tv=(TextView)this.findViewById(R.id.tv_title_show);
		top_tv.setText("通知公告");				
		CommonMethod_1.initTitle(this);
		
		initVariable();
		initView();
		initListener();
		getData();
	}
	
	private void initVariable(){
		yjxx_Adapter=new Zbzs_Yjxx_Adapter(this);
		 
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	private void initView() {
		listView = (ListView) this.findViewById(R.id.main_list);
		listView.setAdapter(yjxx_Adapter);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button)loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				
				// 加载下一页的数据
				currentPageNumber++;
				// The button stays disabled until the reply re-enables it; on failure or an alert
				// the page counter is restored and the button re-enabled.
				getData();						
			}
					
		});
	}
	private void initListener() {
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// The row is changed in place and the list redrawn before the detail screen opens,
				// so the list reflects the cleared flag.
				Yjxx_Result yjxx = yjxx_Adapter.datalist.get(position);
				yjxx.IsRead = "";
				yjxx_Adapter.datalist.set(position, yjxx);
				yjxx_Adapter.notifyDataSetChanged();   //更改读取标识
				
				Intent intent=new Intent(Zbzs_Yjxx.this,Zbzs_Yjxx_Detail.class);
				intent.putExtra("yjxx", gson.toJson(yjxx_Adapter.datalist.get(position)));
				startActivity(intent);
				
			}});
	}
	
	/**
	 * Undoes the increment made by the footer button. Page 1 is left alone because the first load
	 * has no button to restore.
	 */
	private void restoreLoadMore()
	{
		if(currentPageNumber>1){
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	private void getData()
	{   //加载数据
        // An AsyncTask can run only once, so each page needs a new task. Overwriting the field
        // lets the cancel listener reach the latest one.
        mTallcycp = new MTallcycp();
        
        UserInfo userInfo=gson.fromJson(CommonMethod_Share.getFrShare(this,"Login_Resp"), UserInfo.class);
		MessageRequest Req = new MessageRequest("ZBZS/Warning.asmx/GetList");
		Req.add("userid", CommonMethod_Share.getUserId(this));
		Req.add("accountid", userInfo.AccountID);
		// This page size and the 10.0 divisor used with totalCounts must stay equal, or the
		// last-page check goes wrong.
		Req.add("limit", "10");
		Req.add("page", String.valueOf(currentPageNumber));
		mTallcycp.execute(Req);
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
			@Override
	        protected MessageResponse doInBackground(MessageRequest... params) {
		        try {
		        	return  MyHttpReq.GetReturnMsg(params[0],Zbzs_Yjxx.this);
			} catch (Exception e) {
					return null;
				} 
			}		
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			
			@SuppressWarnings("null")
			@Override
			 protected void onPostExecute(MessageResponse mRes) {
				try{
					progressDialog.dismiss();
					if(mRes==null){
						ShowDialog.showAlert(Zbzs_Yjxx.this, "访问超时！请重试！");
						restoreLoadMore();
					}
					else{
						if (mRes.success.equals("true")){
							//加载数据
							Yjxx dds=gson.fromJson(mRes.message, Yjxx.class);
							for(Yjxx_Result pr :dds.result){
								yjxx_Adapter.addItem(pr);
							}
							yjxx_Adapter.notifyDataSetChanged();
							
							//更新加载更多按钮的文本信息
							if(currentPageNumber>1)
							{
								// With totalCounts 25 there are ceil(2.5) = 3 pages, so the footer
								// is removed once page 3 has loaded and the button text is reset.
								if(currentPageNumber>=Math.ceil(dds.totalCounts/10.0))
								{
									listView.removeFooterView(loadMoreView);
									ShowDialog.showToast(Zbzs_Yjxx.this, "数据全部加载完!");
									loadMoreButton.setText("查看更多...");
									loadMoreButton.setEnabled(true);
								}
								else
								{
									loadMoreButton.setText("查看更多...");
									loadMoreButton.setEnabled(true);
								}
							}
							else{
								// The first page adds the footer only when more pages exist. With
								// totalCounts from 0 to 10 the ceiling is at most 1, so no footer
								// appears. The adapter is set again after addFooterView because
								// older Android versions accept footers only before setAdapter.
								if(currentPageNumber<Math.ceil(dds.totalCounts/10.0))
								{
									listView.addFooterView(loadMoreView);
								}
								listView.setAdapter(yjxx_Adapter);
								listView.setOnScrollListener(Zbzs_Yjxx.this);
								yjxx_Adapter.resetData(dds.result);
							}
						}
						else{						
							ShowDialog.showAlert(Zbzs_Yjxx.this, mRes.message);
							restoreLoadMore();
						}
					}
						
					
			} catch (Exception e) {
				e.printStackTrace();			
			}				
 	     }
			@Override
			protected void onPreExecute() {			
				try {
					// Only the first page shows the blocking dialog; later pages show progress
					// through the disabled footer button.
					if(currentPageNumber==1){
						progressDialog
						          .setOnCancelListener(new   DialogInterface.OnCancelListener() {							
								
								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancels whichever task mTallcycp holds at that moment, which
									// is the one the latest getData started.
									Zbzs_Yjxx.this.mTallcycp.cancel(true);
								}
							});
						   progressDialog.setMsg("正在获取数据...");
						   progressDialog.show();						
					}			
					
				} catch (Exception e) {
					e.printStackTrace();		
				}
			}
	}
}
