/*
 * Shows a searchable list of test and demonstration records from the GetList service, ten per
 * page, and opens a detail screen for a tapped row. onCreate wires the views and then requests
 * page 1. getData builds a request from the stored login, the keyword, the chosen crop name and
 * currentPageNumber, and runs it on a new MTallcycp task. The task's onPostExecute fills the
 * adapter and decides whether the load-more footer stays. restoreLoadMore rolls the page back when
 * a load-more request fails or is cancelled, and the crop picker reports its choice through
 * onActivityResult.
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

import com.ixvoro.lvyeyuan.adapter.Zbzs_Sysf_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CropInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.TestInfo;
import com.ixvoro.lvyeyuan.message.Test_Entity;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

/*
 * 试验示范
 * */
public class Zbzs_Sysf extends ActivityBase implements OnClickListener,OnScrollListener {

	ListView listView;
	LoadingDialog progressDialog;
	MTallcycp mTallcycp;
	Zbzs_Sysf_Adapter sysf_Adapter;
	private Gson gson;
	public CropInfo cropInfo;
	private EditText et_search;
	private TextView tv_zwlx;

	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * 1-based page index sent as "page"; it is raised before each load-more request and reset to 1
	 * by a search.
	 */
	private int currentPageNumber = 1;
	
	/**
	 * Load-more pages reuse the last searched keyword, because it changes only when the search
	 * button is pressed.
	 */
	String keywordString;

	Button btn_search, btn_zxjl, btn_choice;
	Button btn_zx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and set with setFeatureInt
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_sysf);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv_title_show = (TextView) findViewById(R.id.tv_title_show);
		tv_title_show.setText("试验示范");
		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		sysf_Adapter = new Zbzs_Sysf_Adapter(this);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(sysf_Adapter);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_zxjl = (Button) findViewById(R.id.btn_zxjl);
		btn_zx = (Button) findViewById(R.id.btn_zx);
		btn_choice = (Button) findViewById(R.id.btn_choice);
		
		et_search = (EditText) findViewById(R.id.et_search);
		tv_zwlx = (TextView) findViewById(R.id.tv_zwlx);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Disabling the button blocks a second request for the same page; onPostExecute or
            	// restoreLoadMore enables it again.
            	loadMoreButton.setText("正在加载中...");
            	loadMoreButton.setEnabled(false);
                currentPageNumber++;
                getData();
            }
        });
	}

	private void initListener() {
		btn_search.setOnClickListener(this);
		btn_zxjl.setOnClickListener(this);
		btn_zx.setOnClickListener(this);
		btn_choice.setOnClickListener(this);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(Zbzs_Sysf.this, Zbzs_Sysf_detail.class);
				// The tapped row travels to the detail screen as a JSON string under "test".
				it.putExtra("test", gson.toJson(sysf_Adapter.datalist.get(position)));
				startActivity(it);
			}
		});
	}

	private void initData() {
		keywordString = "";
		getData();
	}
	
	//获取数据
		private void getData() {
			mTallcycp = new MTallcycp();
			// Needs the login response stored under "Login_Resp"; without it userInfo is null and
			// reading AccountID throws.
			UserInfo userInfo = gson.fromJson(
					CommonMethod_Share.getFrShare(Zbzs_Sysf.this, "Login_Resp"),
					UserInfo.class);
			MessageRequest messageRequest = new MessageRequest("ZBZS/Test.asmx/GetList");
			messageRequest.add("userid", CommonMethod_Share.getUserId(Zbzs_Sysf.this));
			messageRequest.add("accountid",userInfo.AccountID);
			messageRequest.add("keyword", keywordString);
			// The crop label is read when the request is built, so a newly picked crop applies
			// from the next search or load-more.
			messageRequest.add("cropname", tv_zwlx.getText().toString());
			// Page size 10 must match the 10.0 divisor used in onPostExecute to count pages.
			messageRequest.add("limit", "10");
			messageRequest.add("page", String.valueOf(currentPageNumber));
			mTallcycp.execute(messageRequest);
		}

	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response;
			try {
				// Any exception, such as a timeout, becomes null, which onPostExecute reports as a
				// timeout.
				response = MyHttpReq.GetReturnMsg(params[0], Zbzs_Sysf.this);
			} catch (Exception e) {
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
					restoreLoadMore();
					ShowDialog.showAlert(Zbzs_Sysf.this, "访问超时！请重试！");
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
						// Pages = ceil(totalCounts / 10.0); the 10.0 keeps the fraction, so 25
						// records give ceil(2.5) = 3 and page 3 drops the footer.
						if (currentPageNumber >= Math
								.ceil(test_Entity.totalCounts
										/ 10.0)) {
							listView.removeFooterView(loadMoreView);
							ShowDialog.showToast(Zbzs_Sysf.this, "数据全部加载完!");
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						} else {
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}
					} else {
						// Removing the footer first stops a repeated page-1 load, such as a new
						// search, from adding a second footer.
						listView.removeFooterView(loadMoreView);
						if (currentPageNumber < Math
								.ceil(test_Entity.totalCounts
										/ 10.0)) {
							listView.addFooterView(loadMoreView);
						}
						// Setting the adapter again after changing the footer keeps the footer
						// visible on older Android versions, which need footers added before
						// setAdapter.
						listView.setAdapter(sysf_Adapter);
						listView.setOnScrollListener(Zbzs_Sysf.this);
						sysf_Adapter.resetData(test_Entity.result);
					}

				} else {
					ShowDialog.showAlert(Zbzs_Sysf.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// The listener is reset on each request, so cancelling the dialog cancels the task
				// now held in mTallcycp.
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

	@Override
	public void onClick(View v) {
		if (v == btn_search) {
			currentPageNumber = 1;
			keywordString = CommonMethod_1.getStrFrEdit(et_search);
			getData();
		}
		if (v == btn_zxjl) {
			Intent intent = new Intent(this, Tab_Fbjl.class);
			startActivity(intent);
		}
		if (v == btn_zx) {
			Intent intent = new Intent(this, Zbzs_Sysf_Fb.class);
			startActivity(intent);
		}
		if (v == btn_choice) {
			Intent intent = new Intent(this, Zbzs_Zw_Choice.class);
			// Request code 5 marks the crop chooser's reply in onActivityResult.
			startActivityForResult(intent, 5);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){		
			switch(requestCode){
			case 5:
				cropInfo = new CropInfo();
				cropInfo.ID = data.getStringExtra("id");
				cropInfo.Name = data.getStringExtra("name");
				tv_zwlx.setText(cropInfo.Name);
				break;
			}
		}
	}

	private void restoreLoadMore() {
		// Only load-more pages are rolled back; for example, a failed page 3 returns the counter
		// to 2 so the same page can be retried.
		if (currentPageNumber > 1) {
			currentPageNumber--;
			loadMoreButton.setText("查看更多...");
			loadMoreButton.setEnabled(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
