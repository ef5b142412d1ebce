/*
 * Pages through the user's unanswered questions, ten per request, and opens a detail screen for a
 * tapped one. getData builds the GetMyList request for currentPageNumber and runs a fresh
 * MTallcycp. The first page replaces the adapter data and adds a load-more footer when more pages
 * exist. Each later page comes from the footer button: its items are appended, and the footer is
 * removed at the last page. A failed or cancelled load undoes the page increment through
 * restoreLoadMore, so the button retries the same page.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * 我的咨询（Tab_Zxjl_My 的“未回复”页）：GetMyList IsAnswer=0，每页 10 条，点击打开咨询记录详情
 */
public class Zbzs_Zxjl extends ActivityBase {
	TextView tv_alert;
	ListView listView;
	Zbzs_Zxjl_Adapter zxjl_Adapter;
	LoadingDialog progressDialog;
	MTallcycp mTallcycp;
	private Gson gson = new Gson();
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * One-based page index, advanced before each load-more request.
	 */
	private int currentPageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbzs_zxjl);
		zxjl_Adapter = new Zbzs_Zxjl_Adapter(this);
		progressDialog = new LoadingDialog(this);
		tv_alert = (TextView) findViewById(R.id.tv_alert);
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(zxjl_Adapter);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				// Incremented before getData so the request asks for the next page;
				// restoreLoadMore rolls it back on failure.
				currentPageNumber++;
				getData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Zbzs_Zxjl.this, Zbzs_Zxjl_detail.class);
				// Items sit before the footer, so a row's position is its index in datalist.
				intent.putExtra("zxjl", gson.toJson(zxjl_Adapter.datalist.get(position)));
				startActivity(intent);
			}
		});
		getData();
	}

	private void restoreLoadMore() {
		// Page 1 has no earlier page to return to, so a failed first load leaves the counter and
		// button alone.
		if (currentPageNumber > 1) {
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	private void getData() {
		// An AsyncTask runs only once, so each load builds a new one and stores it where the
		// cancel listener can reach it.
		mTallcycp = new MTallcycp();
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest req = new MessageRequest("ZBZS/QA.asmx/GetMyList");
		req.add("userid", CommonMethod_Share.getUserId(this));
		req.add("accountid", userInfo.AccountID);
		req.add("IsAnswer", "0");
		// The page size here must match the 10.0 used to count pages in onPostExecute.
		req.add("limit", "10");
		req.add("page", String.valueOf(currentPageNumber));
		mTallcycp.execute(req);
	}

	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Zbzs_Zxjl.this);
			} catch (Exception e) {
				return null;
			}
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
				// The increment is rolled back before the error is reported, for both a null
				// response and a non-"true" flag.
				if (result == null || !"true".equals(result.success)) {
					restoreLoadMore();
				}
				if (result == null) {
					ShowDialog.showAlert(Zbzs_Zxjl.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					Jszx_His his = gson.fromJson(result.message, Jszx_His.class);
					// Total 23 gives ceil(2.3) = 3 pages. Total 0 gives 0 pages: no footer is
					// added and tv_alert is shown.
					int pages = (int) Math.ceil(his.totalCounts / 10.0);
					if (currentPageNumber > 1) { // 加载更多
						for (QSInfo info : his.result) {
							zxjl_Adapter.addItem(info);
						}
						zxjl_Adapter.notifyDataSetChanged();
						// Using >= removes the footer once the final page has been appended.
						if (currentPageNumber >= pages) {
							listView.removeFooterView(loadMoreView);
							ShowDialog.showToast(Zbzs_Zxjl.this, "数据全部加载完!");
						}
						loadMoreButton.setText("查看更多...");
						loadMoreButton.setEnabled(true);
					} else { // 首页加载
						// Older Android versions accept a footer only before setAdapter, so the
						// adapter is set again after the footer is added.
						if (currentPageNumber < pages) {
							listView.addFooterView(loadMoreView);
						}
						listView.setAdapter(zxjl_Adapter);
						zxjl_Adapter.resetData(his.result);
						if (his.totalCounts == 0) {
							tv_alert.setVisibility(View.VISIBLE);
						}
					}
				} else {
					ShowDialog.showAlert(Zbzs_Zxjl.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog cancels the task, which calls onCancelled and so
			// restoreLoadMore.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mTallcycp.cancel(true);
				}
			});
			progressDialog.setMsg("正在获取数据...");
			progressDialog.show();
		}
	}
}
