/*
 * Lists technical-consultation questions from ZBZS/QA.asmx/GetList ten at a time, with keyword
 * search and a load-more footer button. Other buttons open the user's consultation records and a
 * new-question screen, and, for users with an expert grade, a reply screen. currentPageNumber and
 * keywordString are the shared state: every request built by getData sends both, and the search
 * button, the load-more button and onRestart change them before calling it. MTallcycp shows the
 * shared LoadingDialog and runs the request off the main thread. It then either rebuilds the list
 * (page 1) or appends to it (later pages) and decides whether the footer stays.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zbzs_Jszx_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.Jszx_His;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QSInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

public class Zbzs_Jszx extends ActivityBase implements OnClickListener,
		OnScrollListener {

	private EditText et_search;
	Zbzs_Jszx_Adapter jszx_Adapter;
	ListView listView;
	private Gson gson;
	LoadingDialog progressDialog;
	MTallcycp mTallcycp;
	String keywordString;
	Button btn_search, btn_zxjl, btn_zx, btn_hf;

	/**
	 * Pages are numbered from 1; page 1 means the list is rebuilt rather than appended to.
	 */
	private int currentPageNumber = 1;

	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Set when the reply screen is opened; while true, each return to this activity through
	 * onRestart reloads the list.
	 */
	public boolean ishf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_jszx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView textView = (TextView) findViewById(R.id.tv_title_show);
		textView.setText("技术咨询");
		CommonMethod_1.initTitle(this);

		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		jszx_Adapter = new Zbzs_Jszx_Adapter(this);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(jszx_Adapter);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_zxjl = (Button) findViewById(R.id.btn_zxjl);
		btn_zx = (Button) findViewById(R.id.btn_zx);
		btn_hf = (Button) findViewById(R.id.btn_hf);
		et_search = (EditText) findViewById(R.id.et_search);

		// 初始化加载更多按钮
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		// The footer view is inflated once and reused; it is added to and removed from the list as
		// page counts change.
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 点击按钮后，文字变更，按钮不可用
				loadMoreButton.setText("正在加载中...");
				loadMoreButton.setEnabled(false);
				// The page is incremented before the request; a failed or cancelled request rolls
				// it back and re-enables the button, so the next tap asks for the same page.
				currentPageNumber++;
				getData();
			}
		});
	}

	private void initListener() {
		btn_search.setOnClickListener(this);
		btn_zxjl.setOnClickListener(this);
		btn_zx.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent myIntent = new Intent(Zbzs_Jszx.this,
						Zbzs_Jszx_detail.class);
				myIntent.putExtra("jszx",
						gson.toJson(jszx_Adapter.datalist.get(position)));
				startActivity(myIntent);
			}
		});

		btn_hf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ishf = true;
				Intent myIntent1 = new Intent(Zbzs_Jszx.this, Tab_Zxjl.class);
				startActivity(myIntent1);
			}
		});
	}

	private void initData() {

		String login_resq_json = CommonMethod_Share.getFrShare(this,
				"Login_Resp");

		UserInfo userInfo = gson.fromJson(login_resq_json, UserInfo.class);
		// An empty ExpertGrade leaves the reply button with its layout-defined visibility; any
		// other value makes it visible.
		if (!userInfo.ExpertGrade.equals("")) {
			btn_hf.setVisibility(View.VISIBLE);
		}

		keywordString = "";
		getData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (ishf) {
			// Reloads from page 1 (the load-more footer comes back if there is more) with
			// keywordString reset to empty.
			listView.removeFooterView(loadMoreView);
			currentPageNumber = 1;
			initData();
		}
	}

	private void restoreLoadMore() {
		// Only pages after the first are rolled back, so a failed first load leaves
		// currentPageNumber at 1 and the button untouched. It is called on cancellation, on a null
		// result and on a server error, but not when onPostExecute throws.
		if (currentPageNumber > 1) {
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	private void getData() {
		// A new task is created per request because an AsyncTask runs only once; the field holds
		// the newest so the dialog's cancel listener cancels that one.
		mTallcycp = new MTallcycp();
		String login_resq_json = CommonMethod_Share.getFrShare(this,
				"Login_Resp");
		UserInfo user = gson.fromJson(login_resq_json, UserInfo.class);

		MessageRequest messageRequest = new MessageRequest(
				"ZBZS/QA.asmx/GetList");
		messageRequest.add("userid", CommonMethod_Share.getUserId(this));
		messageRequest.add("accountid", user.AccountID);
		messageRequest.add("keyword", keywordString);
		// This limit must stay in step with the 10.0 divisor used in onPostExecute to count pages.
		messageRequest.add("limit", "10");
		messageRequest.add("page", String.valueOf(currentPageNumber));
		mTallcycp.execute(messageRequest);
	}

	// 获得技术咨询列表
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Zbzs_Jszx.this);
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
				if (result == null) {
					ShowDialog.showAlert(Zbzs_Jszx.this, "访问超时！请重试！");
					restoreLoadMore();
				} else if (result.success.equals("true")) {
					// message is a JSON object whose result list holds this page's rows and whose
					// totalCounts is the total across all pages.
					Jszx_His his = gson.fromJson(result.message,
							Jszx_His.class);
					// Rows are appended for every page; on page 1, resetData is then called with
					// this same page's rows.
					for (QSInfo sInfo : his.result) {
						jszx_Adapter.addItem(sInfo);
					}
					jszx_Adapter.notifyDataSetChanged();

					if (currentPageNumber > 1) {
						// Dividing by 10.0 keeps the fraction so ceil counts a partial last page:
						// totalCounts 25 gives 3 pages, so the footer goes away once page 3 has
						// loaded.
						if (currentPageNumber >= Math.ceil(his.totalCounts / 10.0)) {
							listView.removeFooterView(loadMoreView);
							ShowDialog.showToast(Zbzs_Jszx.this, "数据全部加载完!");

							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						} else {
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}

					} else {
						// On the first page the footer is added only when more than one page
						// exists, e.g. totalCounts 11 gives 2 pages; any footer left from an earlier
						// search is removed first.
						listView.removeFooterView(loadMoreView);
						if (currentPageNumber < Math
								.ceil(his.totalCounts / 10.0)) {
							listView.addFooterView(loadMoreView);
						}
						// Setting the adapter again after addFooterView lets the ListView include
						// the footer; older Android releases show a footer only if it was added
						// before setAdapter.
						listView.setAdapter(jszx_Adapter);
						listView.setOnScrollListener(Zbzs_Jszx.this);
						jszx_Adapter.resetData(his.result);
					}

				} else {
					ShowDialog.showAlert(Zbzs_Jszx.this, result.message);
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
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the current task, whose onCancelled then
						// rolls the page number back.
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
	public void onClick(View v) {
		// Each branch compares the clicked view by identity. A search restarts at page 1 with the
		// edit text's contents as keyword, and the page-1 branch of onPostExecute then rebuilds
		// the list and footer.
		if (v == btn_search) {
			currentPageNumber = 1;
			keywordString = CommonMethod_1.getStrFrEdit(et_search);
			getData();
		}
		if (v == btn_zxjl) {
			Intent intent = new Intent(this, Tab_Zxjl_My.class);
			startActivity(intent);
		}
		if (v == btn_zx) {

			Intent myIntent = new Intent(Zbzs_Jszx.this, Zbzs_Jszx_Zx.class);
			startActivity(myIntent);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
