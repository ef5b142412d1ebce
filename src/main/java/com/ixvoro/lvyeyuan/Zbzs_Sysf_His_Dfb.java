/*
 * Shows one page at a time of the current user's list entries with state "0", fetched from the
 * GetMyList service ten at a time, and opens a detail screen for a tapped entry. Each call to
 * getData creates a fresh MTallcycp task that shows the loading dialog, runs the request off the
 * main thread and hands the response to onPostExecute on the main thread. currentPageNumber is
 * shared state: the load-more button raises it before a request, and restoreLoadMore lowers it
 * again when that request fails or is cancelled. The first successful page decides whether the
 * load-more footer is attached at all.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class Zbzs_Sysf_His_Dfb extends ActivityBase implements View.OnClickListener, AbsListView.OnScrollListener
{
	/**
	 * Holds the most recent task started by getData, so the dialog's cancel listener cancels
	 * whichever request is running.
	 */
	MTallcycp mTallcycp;
	LoadingDialog progressDialog;
	private EditText et_search;
	/**
	 * One-based page index sent as "page"; it always names the page being requested or last
	 * received.
	 */
	private int currentPageNumber = 1;
	private View loadMoreView;
	ListView listView;
	private Button loadMoreButton;
	Zbzs_Sysf_His_Adapter sysf_Adapter;
	private Gson gson;
	TextView tv_alert;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbzs_sysf_his);
		initVariable();
		initView();
		initListener();
		initData();
	}
	private void initVariable()
	{
		sysf_Adapter = new Zbzs_Sysf_His_Adapter(Zbzs_Sysf_His_Dfb.this);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	private void initView()
	{
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(sysf_Adapter);
		et_search = (EditText)findViewById(R.id.et_search);
		tv_alert= (TextView) findViewById(R.id.tv_alert);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The button stays disabled until the request for this page finishes or is cancelled.
				// This keeps repeated taps from requesting the same page twice.
				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				currentPageNumber++;
				getData();
			}
		});

	}
	private void initListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(Zbzs_Sysf_His_Dfb.this,Zbzs_Sysf_His_Dfb_detail.class);
				// Passes the tapped entry to the detail screen as JSON under the key "test".
				intent.putExtra("test",gson.toJson(sysf_Adapter.datalist.get(position)));
				startActivity(intent);
			}
		});
	}
	private void initData()
	{
		getData();
	}
	private void getData(){
		mTallcycp = new MTallcycp();
		// Expects a login response stored under "Login_Resp", because its AccountID is sent with
		// every request.
		UserInfo user_info = gson.fromJson(CommonMethod_Share.getFrShare(Zbzs_Sysf_His_Dfb.this,"Login_Resp"), UserInfo.class);
		MessageRequest req_activity_history = new MessageRequest("ZBZS/Test.asmx/GetMyList");
		req_activity_history.add("userid", CommonMethod_Share.getUserId(Zbzs_Sysf_His_Dfb.this));
		req_activity_history.add("state", "0");
		req_activity_history.add("accountid",user_info.AccountID);
		// The page size of 10 here must match the 10.0 used to count pages in onPostExecute.
		req_activity_history.add("limit", "10");
		req_activity_history.add("page", String.valueOf(currentPageNumber));
		mTallcycp.execute(req_activity_history);
	}
	@Override
	public void onClick(View v)
	{
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private void restoreLoadMore()
	{
		// Page 1 is never decremented, since the first load does not raise the counter.
		if (currentPageNumber > 1)
		{
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			MessageResponse objMessageResponse = null;
			try
			{
				// Any exception from the request becomes null, which onPostExecute reports as a
				// timeout.
				objMessageResponse = MyHttpReq.GetReturnMsg(params[0], Zbzs_Sysf_His_Dfb.this);
			}
			catch (Exception e)
			{
				objMessageResponse = null;
			}
			return objMessageResponse;
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// A cancelled task skips onPostExecute, so this is the only place that undoes the page
			// increment and re-enables the button after a cancel.
			restoreLoadMore();
		}
		@Override
		protected void onPostExecute(MessageResponse msg_resp)
		{
			try
			{
				progressDialog.dismiss();
				if (null == msg_resp)
				{
					ShowDialog.showAlert(Zbzs_Sysf_His_Dfb.this, "访问超时！请重试！");
					restoreLoadMore();
				}
				else
				{
					if (msg_resp.success.equals("true"))
					{
						Test_Entity info_union = gson.fromJson(msg_resp.message, Test_Entity.class);
                        for (TestInfo listDetail : info_union.result) {
                            sysf_Adapter.addItem(listDetail);
                        }
						sysf_Adapter.notifyDataSetChanged();
						if(currentPageNumber > 1)
						{
							// Dividing by 10.0 keeps the fraction so a partial last page counts:
							// with totalCounts 25 this is ceil(2.5) = 3, so the footer goes away
							// once page 3 arrives.
							if (currentPageNumber >= Math.ceil(info_union.totalCounts/10.0))
							{
								listView.removeFooterView(loadMoreView);
								ShowDialog.showToast(Zbzs_Sysf_His_Dfb.this, "数据全部加载完!");
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							}
							else{
								loadMoreButton.setText("查看更多...");
								loadMoreButton.setEnabled(true);
							}
						}
						else
						{
							// With totalCounts 25, page 1 is less than 3, so the footer is added;
							// with totalCounts 10 or fewer it is never added.
							if (currentPageNumber < Math.ceil(info_union.totalCounts/10.0))
							{
								listView.addFooterView(loadMoreView);
							}
							// The adapter is set again after the footer is added so the list shows
							// the footer below the rows.
							listView.setAdapter(sysf_Adapter);
							// The scroll callbacks have empty bodies, so more pages load only
							// through the footer button.
							listView.setOnScrollListener(Zbzs_Sysf_His_Dfb.this);
							sysf_Adapter.resetData(info_union.result);
							// An empty result shows the alert text instead of an empty list.
							if(info_union.totalCounts == 0){
								tv_alert.setVisibility(View.VISIBLE);
							}
						}
					}
					else
					{
						ShowDialog.showAlert(Zbzs_Sysf_His_Dfb.this, msg_resp.message);
						restoreLoadMore();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute()
		{
			try
			{
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface arg0)
					{
						// Cancelling the dialog cancels the running task, which then leads to
						// onCancelled rather than onPostExecute.
						mTallcycp.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
