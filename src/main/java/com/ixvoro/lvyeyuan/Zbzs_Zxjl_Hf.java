/*
 * Lists, ten at a time, the entries the GetMyCanAnswerList request returns with IsAnswer set to 0
 * for the logged-in user and account. getData builds each request from currentPageNumber and runs
 * it on a fresh MTallcycp task. That task's onPostExecute adds the page to the adapter and uses
 * totalCounts to decide whether the load-more footer stays attached. The footer button raises
 * currentPageNumber before fetching, and restoreLoadMore lowers it again when a request fails or
 * is cancelled. Tapping a row opens Zbzs_Zxjl_detail with that row serialized to JSON.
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

// 展示未回复的列表
public class Zbzs_Zxjl_Hf extends ActivityBase implements OnClickListener,
		OnScrollListener {
	TextView tv_alert;
	private Gson gson;
	ListView listView;
	Zbzs_Zxjl_Adapter zxjl_Adapter;
	LoadingDialog progressDialog;
	/**
	 * Task started by the latest getData call; the progress dialog's cancel listener cancels
	 * whichever task this field holds when the dialog is cancelled.
	 */
	MTallcycp mTallcycp;

	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * 1-based number of the page last requested; raised by the footer button and rolled back by
	 * restoreLoadMore when that request does not succeed.
	 */
	private int currentPageNumber = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbzs_zxjl);
		initVariable();
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from page 1; the load-more footer comes back if there is more.
		listView.removeFooterView(loadMoreView);
		currentPageNumber = 1;
		initData();
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		zxjl_Adapter = new Zbzs_Zxjl_Adapter(this);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tv_alert = (TextView) findViewById(R.id.tv_alert);
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(zxjl_Adapter);

		// Inflated without a parent, because onPostExecute and onRestart attach and detach it as a
		// list footer.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				// The button stays disabled until a response or cancellation re-enables it, so
				// repeated taps cannot advance the page twice for one request.
				loadMoreButton.setEnabled(false);
				currentPageNumber++;
				getData();
			}
		});
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detail = new Intent(Zbzs_Zxjl_Hf.this,
						Zbzs_Zxjl_detail.class);
				detail.putExtra("huifu", "true");
				// The tapped position indexes the adapter's datalist directly, and that row
				// travels to the detail screen as JSON under "zxjl".
				detail.putExtra("zxjl",
						gson.toJson(zxjl_Adapter.datalist.get(position)));
				startActivity(detail);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		getData();
	}

	/**
	 * Undoes one load-more step. For example, if the page goes from 2 to 3 and that request fails,
	 * it returns to 2 and the button is re-enabled, so the next tap asks for page 3 again. On page
	 * 1 nothing changes.
	 */
	private void restoreLoadMore() {
		if (currentPageNumber > 1) {
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	/**
	 * @category 获取数据
	 */
	private void getData() {
		// A new task is needed for every request because an AsyncTask instance can be executed
		// only once.
		mTallcycp = new MTallcycp();
		// The account ID comes from the login response JSON stored under "Login_Resp".
		UserInfo ui = gson.fromJson(CommonMethod_Share.getFrShare(this,
				"Login_Resp"), UserInfo.class);
		MessageRequest m = new MessageRequest("ZBZS/QA.asmx/GetMyCanAnswerList");
		m.add("userid", CommonMethod_Share.getUserId(this));
		m.add("accountid", ui.AccountID);
		m.add("limit", "10");
		// The limit of 10 must match the 10.0 divisor applied to totalCounts in onPostExecute, or
		// the last-page test will be off.
		m.add("IsAnswer", "0");
		m.add("page", String.valueOf(currentPageNumber));
		mTallcycp.execute(m);	
	}

	class MTallcycp extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception from the request becomes null, which onPostExecute reports as a
				// timeout.
				return MyHttpReq.GetReturnMsg(params[0], Zbzs_Zxjl_Hf.this);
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
				if (null == result) {
					ShowDialog.showAlert(Zbzs_Zxjl_Hf.this, "访问超时！请重试！");
					restoreLoadMore();
				} else if (result.success.equals("true")) {
					Jszx_His his = gson.fromJson(result.message, Jszx_His.class);

					for (QSInfo s : his.result) {
						zxjl_Adapter.addItem(s);
					}
					zxjl_Adapter.notifyDataSetChanged();

					if (currentPageNumber > 1) {
						// The last page is reached when the page number meets ceil(totalCounts /
						// 10). With 25 rows, ceil(2.5) is 3, so page 3 removes the footer and
						// shows the all-loaded toast.
						if (currentPageNumber >= Math.ceil(his.totalCounts / 10.0)) {
							listView.removeFooterView(loadMoreView);
							ShowDialog.showToast(Zbzs_Zxjl_Hf.this, "数据全部加载完!");
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						} else {
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}
					} else {
						// On the first page, the footer is added only when more than one page
						// exists. For example, 11 rows give ceil(1.1) = 2, which is greater than
						// 1, while 10 rows give 1, so no footer is added.
						if (currentPageNumber < Math.ceil(his.totalCounts / 10.0)) {
							listView.addFooterView(loadMoreView);
						}
						listView.setAdapter(zxjl_Adapter);
						listView.setOnScrollListener(Zbzs_Zxjl_Hf.this);
						zxjl_Adapter.resetData(his.result);
						if (his.totalCounts == 0) {
							tv_alert.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// When the success flag is anything but "true", the server's text in message
					// is shown as the alert.
					ShowDialog.showAlert(Zbzs_Zxjl_Hf.this, result.message);
					restoreLoadMore();
				}

			} catch (Exception e) {
				// Any failure while handling the response, such as JSON that does not parse, is
				// only printed to the stack trace.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancelling the loading dialog cancels the running task, which routes to
				// onCancelled and its page rollback.
				progressDialog.setOnCancelListener(new OnCancelListener() {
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View arg0) {
	}
}
