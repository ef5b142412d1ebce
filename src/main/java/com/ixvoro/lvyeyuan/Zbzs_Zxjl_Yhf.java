/*
 * Shows a paged list of the logged-in user's consultation records, requested ten at a time from
 * the GetMyList endpoint with IsAnswer set to 1. Each getData call builds a fresh MTallcycp task
 * for the current page number. Its onPostExecute either sets up the list and the load-more footer
 * (first page) or appends rows and decides whether the footer stays (later pages). Failures and
 * cancellations go through restoreLoadMore, which undoes the page increment made by the load-more
 * button. Tapping a row hands that record to the detail screen as JSON.
 */
package com.ixvoro.lvyeyuan;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zbzs_Zxjl_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.Jszx_His;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QSInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

@SuppressLint({ "ResourceAsColor", "ShowToast" })
public class Zbzs_Zxjl_Yhf extends ActivityBase implements OnClickListener, OnScrollListener{
	Zbzs_Zxjl_Adapter zxjl_Adapter;
	// Replaced on every getData call; the dialog's cancel listener cancels whichever task this
	// field holds at that moment.
	MTallcycp mTallcycp;
	LoadingDialog progressDialog;
	ListView listView;
	TextView tv_alert;
	private View loadMoreView;
	private Button loadMoreButton;

	// Page index is 1-based; the load-more button increments it before each request and a failed
	// or cancelled load-more request steps it back.
	private int currentPageNumber = 1;

	private Gson gson;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbzs_zxjl);
	    // Order matters: initView attaches zxjl_Adapter, and getData uses gson and progressDialog,
	    // so initVariable must run first.
	    initVariable();
		initView();
		initListener();
		initData();
		
	}
	
	private void initVariable() {
		zxjl_Adapter = new Zbzs_Zxjl_Adapter(Zbzs_Zxjl_Yhf.this);
		gson = new Gson();
		progressDialog = new LoadingDialog(Zbzs_Zxjl_Yhf.this);
	}

	private void initView() {
		tv_alert =  (TextView) this.findViewById(R.id.tv_alert);
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(zxjl_Adapter);
		
		// Inflated once here but attached only by the first-page branch of onPostExecute, and only
		// when more than one page exists.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				// Advanced before the request so getData asks for the next page; restoreLoadMore
				// steps it back if that request fails or is cancelled.
				currentPageNumber++;
				getData();
			}
		});
	}

	private void initListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(Zbzs_Zxjl_Yhf.this, Zbzs_Zxjl_detail.class);
				// The record is sent under key zxjl, which the detail screen parses back into a
				// QSInfo to read its ID.
				intent.putExtra("zxjl", gson.toJson((zxjl_Adapter.datalist.get(position))));
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		getData();
	}
	
	private void getData() {
		mTallcycp = new MTallcycp();
		// Requires a saved login response, because AccountID is read from it without a null check.
		String str = CommonMethod_Share.getFrShare(Zbzs_Zxjl_Yhf.this, "Login_Resp");
		UserInfo userInfo = gson.fromJson(str, UserInfo.class);
		MessageRequest req = new MessageRequest("ZBZS/QA.asmx/GetMyList");
		req.add("userid", CommonMethod_Share.getUserId(Zbzs_Zxjl_Yhf.this));
		req.add("accountid", userInfo.AccountID);
		req.add("IsAnswer", "1");
		// The page count in onPostExecute divides totalCounts by 10, so it must change together
		// with this limit.
		req.add("limit", "10");
		req.add("page", String.valueOf(currentPageNumber));
		mTallcycp.execute(req);
	}

	@Override
	public void onClick(View arg0) {
	
	}

	private void restoreLoadMore() {
		// A failed first load leaves page 1 and the button untouched; a failed page 3 rolls back
		// to 2 and re-enables the button.
		if (currentPageNumber > 1) {
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Zbzs_Zxjl_Yhf.this);
			}catch (Exception e) {
				// Any request error becomes null, which onPostExecute reports as a timeout.
				return null;
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Runs instead of onPostExecute once the loading dialog's cancel listener has
			// cancelled the task.
			restoreLoadMore();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					restoreLoadMore();
					ShowDialog.showAlert(Zbzs_Zxjl_Yhf.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						Jszx_His his = gson.fromJson(result.message,Jszx_His.class);
						for (QSInfo info : his.result) {
							zxjl_Adapter.addItem(info);
						}
						zxjl_Adapter.notifyDataSetChanged();
						if (currentPageNumber > 1) { // 加载更多
							// Example: totalCounts 25 gives ceil(2.5) = 3 pages, so reaching page
							// 3 removes the footer and shows the all-loaded toast.
							if (currentPageNumber >= Math.ceil((double) his.totalCounts / 10)) {
								listView.removeFooterView(loadMoreView);
								ShowDialog.showToast(Zbzs_Zxjl_Yhf.this, "数据全部加载完!");
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							} else {
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							}
						} else { // 首页加载
								// Example: totalCounts 8 gives ceil(0.8) = 1, not above page 1, so
								// no footer; 0 also adds none and shows tv_alert.
								if (currentPageNumber < Math.ceil((double) his.totalCounts / 10)) {
									listView.addFooterView(loadMoreView);
								}
								// Setting the adapter again after addFooterView lets the ListView
								// include the newly added footer.
								listView.setAdapter(zxjl_Adapter);
								listView.setOnScrollListener(Zbzs_Zxjl_Yhf.this);
								zxjl_Adapter.resetData(his.result);
								if(his.totalCounts == 0){
									tv_alert.setVisibility(View.VISIBLE);
								}
						}
						
					} else {
						restoreLoadMore();
						ShowDialog.showAlert(Zbzs_Zxjl_Yhf.this, result.message);
					}
				}
			} catch (Exception e) {
				// Parse or view errors are only logged, with no alert and no page rollback.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Registered anew before each request so that cancelling the dialog stops the
				// current task.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTallcycp.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
