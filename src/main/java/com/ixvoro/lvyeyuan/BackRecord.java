/*
 * Shows the current user's return records in a paged list. Each request asks the coordination
 * service for one page of up to 100 rows, and an AsyncTask parses the JSON reply into BRecordInfo
 * items. The first page replaces the adapter's data and later pages are appended. A footer button
 * requests the next page by raising currentPageNumber, and the footer is removed once a page comes
 * back short. Tapping a row opens Knowledge with that row's number.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.BackRecordAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.BRecordInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** 退回记录 */
public class BackRecord extends ActivityBase {
	private ListView listv;
    BackRecordAdapter backRecord_Adapter;
    private Gson gson = new Gson();
    private List<BRecordInfo> list;
	private Button loadMoreButton; // 加载更多按钮
	private View loadMoreView; // 加载更多按钮视图
	/**
	 * Page number, starting at 1, sent with each request; it is raised before a load-more request
	 * and lowered again if that request fails, so a retry asks for the same page.
	 */
	private int currentPageNumber = 1; // 当前页数

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView or the window rejects it; the
		// title layout itself can only be applied after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 加载标题
		setContentView(R.layout.activity_back_record);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title); // 加载自定义标题
		TextView tv_title_show = (TextView)findViewById(R.id.tv_title_show);
		tv_title_show.setText("退回记录");
		// Created before initView because the list binds to it there.
		backRecord_Adapter = new BackRecordAdapter(BackRecord.this);
		CommonMethod_1.initTitle(BackRecord.this);//初始化TITLE
		initView();
		initListener();
		initData();
	}

	private void initView() {
		listv = (ListView) findViewById(R.id.backrecord_liv);
		listv.setAdapter(backRecord_Adapter);
		// 向ListView底部添加“加载更多”按钮
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null); // 初始化“加载更多”视图
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more); // 获得LoadMoreButton

		// *********** 加载更多响应 begin ***********
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				loadMoreButton.setText("正在加载中...");
				// Disabling the button keeps a second tap from requesting another page while this
				// one is loading; onPostExecute enables it again.
				loadMoreButton.setEnabled(false);
				currentPageNumber++; // 加载下一页
				initData();
			}

		});
		// The footer sits after the last data row and there is no header, so row positions passed
		// to item clicks index straight into the adapter's list.
		listv.addFooterView(loadMoreView);

		// *********** 加载更多响应 end ***********
	}

	private void initListener() {
		listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击进入详情页面
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long id) {
						Intent intent = new Intent(BackRecord.this,
								Knowledge.class);
						intent.putExtra("Number",
								backRecord_Adapter.listData.get(pos).Number); // 退回编号
						intent.putExtra("State",
								backRecord_Adapter.listData.get(pos).State); // 状态
						intent.putExtra("Title", "退回记录"); // 返回到页面的标题
						startActivityForResult(intent, 1003);
					}
				});
	}

	private void initData() {
		MessageRequest m = new MessageRequest("coordination/coordination.asmx/ThList");
		m.add("UserID", CommonMethod_Share.getUserId(this));
		// Page size; onPostExecute treats any reply shorter than 100 as the last page, so the two
		// values must stay equal.
		m.add("limit", "100"); // 每页显示多少条数据
		m.add("page", String.valueOf(currentPageNumber)); // 页号
		BrReq p = new BrReq();
		p.execute(m);
	}

	class BrReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(arg0[0], BackRecord.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();

				// Example: if the request for page 3 fails, currentPageNumber drops from 3 back to
				// 2, so the next tap asks for page 3 again; page 1 is never lowered.
				if (result == null) {
					loadMoreButton.setText("查看更多...");
					loadMoreButton.setEnabled(true);
					if (currentPageNumber > 1) {
						currentPageNumber--; // 恢复页号
					}
					ShowDialog.showAlert(BackRecord.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// The message carries a JSON array of records; page 1 replaces the
						// adapter's rows and later pages are appended to them.
						list = gson.fromJson(result.message,
								new TypeToken<List<BRecordInfo>>() {
								}.getType());
						// 将新加载的数据追加到Adapter
						if (currentPageNumber == 1) {
							// 首次加载数据
							backRecord_Adapter.resetData(list);
						} else {
							// 加载更多，追加数据
							backRecord_Adapter.addAllItem(list);
						}
						// Example: a reply of 37 rows is short of 100, so loading ends and the
						// footer is removed; exactly 100 rows enables the button for another page.
						// An empty reply shows the no-records toast instead.
						if (list.size() < 100) {
							// 如果返回的记录数小于每页显示的总记录数，则已经全部加载完毕
							if (list.size() == 0) {
								ShowDialog.showToast(BackRecord.this,
										"无退回记录!");
								listv.removeFooterView(loadMoreView); // 移除loadMoreView，即不显示“查看更多”按钮
							} else {
								ShowDialog.showToast(BackRecord.this,
										"数据全部加载完!");
								listv.removeFooterView(loadMoreView); // 移除loadMoreView，即不显示“查看更多”按钮
							}
						} else {
							// 本次数据正常返回，并存在有数据将被更新
							// 如果Button被禁用，恢复之
							loadMoreButton.setText("查看更多...");
							loadMoreButton.setEnabled(true);
						}
						// The listener set below replaces the one from initListener and passes
						// only Number and Title to Knowledge.
						listv.setClickable(true);
						// 使点击有效
						listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击进入详情页面

									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int pos, long id) {
										Intent intent = new Intent(
												BackRecord.this,
												Knowledge.class);
										intent.putExtra(
												"Number",
												backRecord_Adapter.listData
														.get(pos).Number); // 退回编号
										intent.putExtra("Title", "退回记录"); // 返回到页面的标题
										startActivityForResult(intent, 1003);
									}
								});
					} else {
						// On a server-side failure the button and page number are restored as in
						// the null case, then the server's own message is shown.
						loadMoreButton.setText("查看更多...");
						loadMoreButton.setEnabled(true);
						if (currentPageNumber > 1) {
							currentPageNumber--; // 恢复页号
						}
						ShowDialog.showAlert(BackRecord.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(BackRecord.this);
				// Cancelling the loading dialog only closes it; the request keeps running and its
				// result is still applied.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						arg0.dismiss();
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
