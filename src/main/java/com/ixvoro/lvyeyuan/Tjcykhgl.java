/*
 * Shows the customer list for the logged-in user ten rows per page, lets the user tick rows, and
 * uploads the ticked customers to the user's own customer list. Opening the screen loads page 1
 * with an empty keyword. The search button restarts at page 1 with the typed text, which may be
 * empty, and the load-more footer advances the page. getData sends a CustomerList request that
 * also carries the user's FItemID and runs MTallcycp, whose result fills the adapter and decides
 * whether the footer stays. MTaddcycp sends one AddUserCustomer request per ticked customer, and
 * both tasks share progressDialog.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Tjcykhgl_Adapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.TjcykhEntity;
import com.ixvoro.lvyeyuan.message.TjcykhInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

/**
 *<p>添加常用客户</p> 
 */
public class Tjcykhgl extends ActivityBase implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Latest list-fetch task; the progress dialog's cancel listener cancels whichever instance
	 * this field holds.
	 */
	MTallcycp mTallcycp;
	/**
	 * One-based page counter; load-more raises it before requesting, and restoreLoadMore lowers it
	 * again after a failure.
	 */
	private int currentPageNumber = 1;
	Tjcykhgl_Adapter tjcykhgl_Adapter;
	LoadingDialog progressDialog;
	private Gson gson;
	ListView listView;
	private View loadMoreView;
	private Button loadMoreButton;
	Button btn_add, btn_search;
	MTaddcycp mTaddcycp;
	private EditText et_search;
	/**
	 * Keyword sent with each list request; initData sets it to an empty string, and each search
	 * overwrites it with the typed text.
	 */
	String keywordString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tjcykh);
		// setFeatureInt must follow setContentView, just as requestWindowFeature must precede it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		TextView tv = (TextView)findViewById(R.id.tv_title_show);
		tv.setText("添加常用客户");
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("添加");
		// The adapter must exist before initView attaches it, and the views before initListener
		// uses them.
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	private void initVariable() {
		tjcykhgl_Adapter = new Tjcykhgl_Adapter(this);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		listView = (ListView)findViewById(R.id.main_list);
		listView.setAdapter(tjcykhgl_Adapter);
		
		btn_search = (Button)findViewById(R.id.btn_search);
		
		et_search = (EditText)findViewById(R.id.et_search);
		LayoutInflater inflater = getLayoutInflater();
		// This footer is detached at first; onPostExecute adds it when page 1 reports more pages.
		loadMoreView = inflater.inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {      
	           
            public void onClick(View v) {         
                loadMoreButton.setText("正在加载中...");
                loadMoreButton.setEnabled(false);
                currentPageNumber++;               
                getData();
            }      
        });
	}
	
	private void initListener() {
		btn_add.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each tap flips the row's customer in or out of checkedCycp, looked up by
				// position in datalist.
				if(tjcykhgl_Adapter.checkedCycp.contains(tjcykhgl_Adapter.datalist.get(position))){
					tjcykhgl_Adapter.checkedCycp.remove(tjcykhgl_Adapter.datalist.get(position));
				}else{
					tjcykhgl_Adapter.checkedCycp.add(tjcykhgl_Adapter.datalist.get(position));
				}
				tjcykhgl_Adapter.notifyDataSetChanged();
			}
			
		});
	}
	
	private void initData() {
		// The empty keyword makes the first request on screen open list customers without a
		// filter.
		keywordString = "";
		getData();
	}
	
	/**
	 * Reverses the load-more increment after a failure or cancel; page 1 is left as is. For
	 * example, page 2 failing returns the counter to 1.
	 */
	private void restoreLoadMore() {
		if (currentPageNumber > 1) {
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}
	
	private void getData() {
		mTallcycp = new MTallcycp();
		// accountid and userfitemid both come from the login JSON stored under Login_Resp.
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest messageRequest = new MessageRequest("Customer/Customer.asmx/CustomerList");
		messageRequest.add("userid", CommonMethod_Share.getUserId(this));
		messageRequest.add("accountid", userInfo.AccountID);
		messageRequest.add("keyword", keywordString);
		// The limit of 10 here and the divisor 10 in onPostExecute must stay equal.
		messageRequest.add("limit", "10");
		messageRequest.add("userfitemid", userInfo.FItemID);
		messageRequest.add("page", String.valueOf(currentPageNumber));
		mTallcycp.execute(messageRequest);
	}
	

	@Override
	public void onClick(View v) {
		if(v == btn_search){
			// Unlike product search, an empty field is accepted here and lists all customers again
			// from page 1.
			currentPageNumber = 1;
			keywordString = CommonMethod_1.getStrFrEdit(et_search);
			getData();
		}if(v == btn_add){
			// Upload needs at least one ticked customer.
			if(tjcykhgl_Adapter.checkedCycp.size() == 0){
				ShowDialog.showToast(Tjcykhgl.this, "请最少选择一个客户");
			}else{
				mTaddcycp = new MTaddcycp();
				mTaddcycp.execute();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Sends one upload request per ticked customer in a background thread and reports the first
	 * failure or the last success.
	 */
	class MTaddcycp extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
		// accountid for every upload comes from the stored login JSON.
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Tjcykhgl.this, "Login_Resp"), UserInfo.class);
		MessageResponse msgResp = null;
			// uploads each checked customer; stops at the first failed response
			for(TjcykhInfo info:tjcykhgl_Adapter.checkedCycp){
				MessageRequest messageRequest = new MessageRequest("Customer/Customer.asmx/AddUserCustomer");
				messageRequest.add("userid", CommonMethod_Share.getUserId(Tjcykhgl.this));
				messageRequest.add("accountid", userInfo.AccountID);
				messageRequest.add("fitemid", info.FItemID);
				messageRequest.add("fname", info.FName);
				try {
					msgResp = MyHttpReq.GetReturnMsg(messageRequest, Tjcykhgl.this);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception ends the loop with null, shown as a timeout; customers sent
					// before it are not resent or undone here.
					return null;
				}
				// A null or non-"true" reply ends the loop, so its message is the one shown; for
				// example, if the second of three fails, the third is never sent.
				if (msgResp == null || !"true".equals(msgResp.success)) {
					return msgResp;
				}
				
			}
			return msgResp;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Tjcykhgl.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						final MyAlertDialog md = new MyAlertDialog(Tjcykhgl.this);
						md.setMessage("上传成功");
						md.setPositiveButton("确 定", new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								md.dismiss();
								// Before this screen finishes, the screen manager is asked to
								// delete the activity registered as Cykhgl.
								ScreenManager.getScreenManager().deleteUpActivity("Cykhgl");
								finish();
							}
						});
						md.show();
					}else{
						ShowDialog.showAlert(Tjcykhgl.this, result.message);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// The dialog's cancel listener now targets this upload task; its onCancelled does
				// nothing extra.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mTaddcycp.cancel(true);
							}
						});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse msgResp = MyHttpReq.GetReturnMsg(
						params[0], Tjcykhgl.this);
				return msgResp;
			} catch (Exception ex) {
				// Failures collapse to null, which onPostExecute reports and uses to roll back the
				// page.
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancel from the progress dialog gives back the load-more page so it can be
			// retried.
			restoreLoadMore();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();

				if (result == null) {
					restoreLoadMore();
					ShowDialog.showAlert(Tjcykhgl.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// message carries this page's rows and totalCounts as JSON.
						TjcykhEntity entity = gson.fromJson(result.message, TjcykhEntity.class);
						for(TjcykhInfo info:entity.result){
							tjcykhgl_Adapter.addItem(info);
						}
						tjcykhgl_Adapter.notifyDataSetChanged();
						// After page 1, rows are appended; with ceil(totalCounts / 10) pages, 31
						// customers give 4 pages, so reaching page 4 drops the footer and shows
						// the done toast.
						if (currentPageNumber > 1) {
							if (currentPageNumber >= Math
									.ceil((double) entity.totalCounts / 10)) {
								listView.removeFooterView(loadMoreView);
								ShowDialog.showToast(Tjcykhgl.this, "数据全部加载完!");
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							} else {
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							}
						} else {
							// Removing the footer before adding it keeps a repeated search from
							// stacking two footers; 12 customers give 2 pages, so page 1 adds it.
							listView.removeFooterView(loadMoreView);
							if (currentPageNumber < Math
									.ceil((double) entity.totalCounts / 10)) {
								listView.addFooterView(loadMoreView); 
							} 
							// The adapter is set again after the footer changes so older ListView
							// versions pick up the footer.
							listView.setAdapter(tjcykhgl_Adapter);
							listView.setOnScrollListener(Tjcykhgl.this);
							// Page-1 rows go to the adapter both through addItem above and through
							// resetData here.
							tjcykhgl_Adapter.resetData(entity.result);
						}
					}else{
						restoreLoadMore();
						ShowDialog.showAlert(Tjcykhgl.this, result.message);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mTallcycp.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}


	
}
