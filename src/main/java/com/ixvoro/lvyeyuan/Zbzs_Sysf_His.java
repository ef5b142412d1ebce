/*
 * Lists test and demonstration records from the GetMyList service, filtered by the stored user and
 * account and by state "2", ten per page. Tapping a row opens a detail screen. onCreate requests
 * page 1 through getData, which runs a new MTallcycp task. The task's onPostExecute appends the
 * rows, manages the load-more footer and shows tv_alert when the total is zero. restoreLoadMore
 * undoes the page increment when a load-more request fails, is rejected or is cancelled.
 */
package com.ixvoro.lvyeyuan;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zbzs_Sysf_His_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.TestInfo;
import com.ixvoro.lvyeyuan.message.Test_Entity;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

public class Zbzs_Sysf_His extends ActivityBase implements OnClickListener,OnScrollListener {

	ListView listView;
	LoadingDialog progressDialog;
	MTallcycp mTallcycp;
	Zbzs_Sysf_His_Adapter sysf_Adapter;
	private Gson gson;
	private EditText et_search;

	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Only load-more raises this, so page 1 is requested just once, from initData.
	 */
	private int currentPageNumber = 1;
	
	TextView tv_alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbzs_sysf_his);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		sysf_Adapter = new Zbzs_Sysf_His_Adapter(this);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(sysf_Adapter);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_alert = (TextView) findViewById(R.id.tv_alert);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The button stays disabled while the page loads; onPostExecute or restoreLoadMore
            	// enables it again.
            	loadMoreButton.setText("正在加载中...");
            	loadMoreButton.setEnabled(false);
                currentPageNumber++;
                getData();
            }
        });
	}

	private void initListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(Zbzs_Sysf_His.this, Zbzs_Sysf_His_detail.class);
				// The tapped row reaches the detail screen as JSON under "test".
				it.putExtra("test", gson.toJson(sysf_Adapter.datalist.get(position)));
				startActivity(it);
			}
		});
	}

	private void initData() {
		getData();
	}
	
	//获取数据
		private void getData() {
			mTallcycp = new MTallcycp();
			// Needs the login response stored under "Login_Resp"; without it reading AccountID
			// throws.
			UserInfo userInfo = gson.fromJson(
					CommonMethod_Share.getFrShare(Zbzs_Sysf_His.this, "Login_Resp"),
					UserInfo.class);
			MessageRequest messageRequest = new MessageRequest("ZBZS/Test.asmx/GetMyList");
			messageRequest.add("userid", CommonMethod_Share.getUserId(this));
			// A fixed filter is sent with every request; this list sends no keyword or crop name.
			messageRequest.add("state", "2");
			messageRequest.add("accountid",userInfo.AccountID);
			// Must match the 10.0 divisor used in onPostExecute to count pages.
			messageRequest.add("limit", "10");
			messageRequest.add("page", String.valueOf(currentPageNumber));
			mTallcycp.execute(messageRequest);
		}

	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], Zbzs_Sysf_His.this);
			} catch (Exception e) {
				// Exceptions become a null result, which is shown as a timeout.
				return null;
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			restoreLoadMore();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();

				if (result == null) {
					ShowDialog.showAlert(Zbzs_Sysf_His.this, "访问超时！请重试！");
					restoreLoadMore();
					return;
				}

				if (result.success.equals("true")) {

					Test_Entity test_Entity = gson.fromJson(result.message,
							Test_Entity.class);
					
					for (TestInfo info : test_Entity.result) {
						sysf_Adapter
								.addItem(info);
					}
					sysf_Adapter.notifyDataSetChanged();

					if (currentPageNumber > 1) {
						// Pages = ceil(totalCounts / 10.0). With 10 records that is 1, so no
						// footer is added; with 11 it is 2, and page 2 removes the footer.
						if (currentPageNumber >= Math
								.ceil(test_Entity.totalCounts
										/ 10.0)) {
							listView.removeFooterView(loadMoreView);
							ShowDialog.showToast(Zbzs_Sysf_His.this, "数据全部加载完!");
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						} else {
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}
					} else {
						if (currentPageNumber < Math
								.ceil(test_Entity.totalCounts
										/ 10.0)) {
							// Since page 1 loads only once, the footer is added at most once and
							// needs no removal first.
							listView.addFooterView(loadMoreView);
						}
						listView.setAdapter(sysf_Adapter);
						listView.setOnScrollListener(Zbzs_Sysf_His.this);
						sysf_Adapter.resetData(test_Entity.result);
						// tv_alert is never hidden again, which holds because page 1 is fetched
						// only once.
						if(test_Entity.totalCounts==0)
						{
							tv_alert.setVisibility(View.VISIBLE);
						}
					}

				} else {
					ShowDialog.showAlert(Zbzs_Sysf_His.this, result.message);
					// A rejected load-more is rolled back as well, so the same page can be
					// requested again.
					restoreLoadMore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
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

	private void restoreLoadMore() {
		// Page 1 is never decremented, so the counter cannot drop below 1.
		if (currentPageNumber > 1) {
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
