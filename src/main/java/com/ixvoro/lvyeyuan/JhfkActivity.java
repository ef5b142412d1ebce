/*
 * Shows a paged list of shipments fetched from the GetNoReceiveList service for one outlet, whose
 * ID arrives as the "wdID" intent extra. Each row offers two actions: confirming receipt through
 * ZcInfo, or opening YiChangFanKuiActivity to report a problem. Both paths end by reloading page
 * 1. initGetFkList and the FkList task share the page field: refresh sets it to 1, load-more
 * increments it, and failures roll it back. Both tasks share one progressDialog.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.LX_Info_Main;
import com.ixvoro.lvyeyuan.message.LX_Info_Sub;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class JhfkActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

	private TextView title;
	private Button btn_left, btn_right;
	private RefreshSwipeMenuListView rslv;
	private RelativeLayout maintitle;
	private LoadingDialog progressDialog;
	/**
	 * The page number starts at 1 and is sent with a limit of 10. FkList lowers it again on
	 * cancel, failure or an empty result, so the next load-more asks for the same page. For
	 * example, if page 3 comes back empty, page returns to 2.
	 */
	private int page = 1;
	private View jhfk_wnr;
	Gson gson;

	/**
	 * Read from the intent in initView and sent with every request. Also forwarded to the
	 * problem-report screen.
	 */
	private String wdID;

	private AAComAdapter<LX_Info_Main> fkwlmAdapter;
	private List<LX_Info_Main> fkwlmList1 = new ArrayList<LX_Info_Main>();

	private AAComAdapter<LX_Info_Sub> fkwlmSubAdapter;
	private List<LX_Info_Sub> fkwlmSubList1 = new ArrayList<LX_Info_Sub>();
	private ZdyListView zlv_wlm;
	private TextView tv_zc, tv_yc;
	/**
	 * These hold the most recently started task, so each dialog cancel listener can cancel it.
	 */
	ZcInfo zcInfo;
	FkList fkList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws. setFeatureInt
		// must run after it so the title layout can be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_jhfk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("接货反馈");
		btn_right.setText("");

		btn_left.setOnClickListener(onClick);

		initVariable();
		initView();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.rslv_jhfk);
		rslv.setOnRefreshListener(this);
		// 刷新和加载模式
		rslv.setListViewMode(3);
		jhfk_wnr = findViewById(R.id.view_jhfk_wnr);
		wdID = getIntent().getStringExtra("wdID");
		jhfk_wnr.setOnClickListener(onClick);
		// Called per visible row. Each click handler captures that row's item, so the LX_No it
		// sends belongs to the tapped row.
		fkwlmAdapter = new AAComAdapter<LX_Info_Main>(this, R.layout.jhfk_list_item, fkwlmList1, false) {
			@Override
			public void convert(AAViewHolder helper, final LX_Info_Main item) {
				helper.setText(R.id.tv_jhfk_list_item_wd, item.LX_Target);
				helper.setText(R.id.tv_jhfk_list_item_fhck, item.LX_ScanUser);
				helper.setText(R.id.tv_jhfk_list_item_time, item.LX_ScanTime);
				// Only the count is wrapped in colored HTML, and Html.fromHtml renders it as
				// styled text.
				String str = "共计 ( "+CommonClass.getColorHtmlText(JhfkActivity.this,R.color.red_color,String.valueOf(item.LX_Number))+" ) 件";

				helper.getTV(R.id.tv_jhfk_list_item_js).setText(Html.fromHtml(str));
				tv_zc = helper.getTV(R.id.tv_jhfk_list_item_zc);
				tv_yc = helper.getTV(R.id.tv_jhfk_list_item_yc);
				tv_zc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Posts a receipt confirmation for this row's LX_No. ZcInfo reloads page 1
						// when it succeeds.
						MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/ReceiveWLXX");
						messageRequest.add("AccountID", CommonMethod_Share.getAccountId(JhfkActivity.this));
						messageRequest.add("UserID", CommonMethod_Share.getUserId(JhfkActivity.this));
						messageRequest.add("LX_No", item.LX_No);
						messageRequest.add("WangDianID", wdID);
						messageRequest.add("AppType", "OA");
						zcInfo = new ZcInfo();
						zcInfo.execute(messageRequest);
					}
				});
				tv_yc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(JhfkActivity.this,YiChangFanKuiActivity.class);
						intent.putExtra("LX_No",item.LX_No);
						intent.putExtra("WangDianName",item.LX_Target);
						intent.putExtra("wdID",wdID);
						// Request code 1001 is matched in onActivityResult. Only a RESULT_OK
						// return triggers a reload.
						startActivityForResult(intent,1001);
					}
				});
				zlv_wlm = helper.getzdyLV(R.id.lv_jhfk_item_wlm);
				// 拦截内部列表的触摸事件
				zlv_wlm.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						event.getAction();
						return true;
					}
				});
				// A fresh sub-adapter is built each time a row is bound and filled from that row's
				// lstSubInfo. The delete icon is hidden, so the nested list is display-only.
				fkwlmSubAdapter = new AAComAdapter<LX_Info_Sub>(JhfkActivity.this, R.layout.lxjl_list_wlm_item, fkwlmSubList1, false) {
					@Override
					public void convert(AAViewHolder helper, LX_Info_Sub item) {
						helper.setText(R.id.tv_lxjl_list_item_wlm, item.WLM);
						helper.getImage(R.id.iv_lxjl_list_item_delete).setVisibility(View.GONE);
					}
				};
				fkwlmSubAdapter.resetData(item.lstSubInfo);
				zlv_wlm.setAdapter(fkwlmSubAdapter);
			}
		};

		rslv.setAdapter(fkwlmAdapter);
		// Resets page to 1 before the first load so the first result replaces the list instead of
		// appending to it.
		page = 1;
		initGetFkList();
	}

	private void initGetFkList() {
		// A new FkList is created on every call because an AsyncTask instance can execute only
		// once.
		MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/GetNoReceiveList");
		messageRequest.add("limit", "10");
		messageRequest.add("page", String.valueOf(page));
		messageRequest.add("WangDianID", wdID);
		messageRequest.add("AccountID", CommonMethod_Share.getAccountId(this));
		messageRequest.add("AppType", "OA");
		messageRequest.add("UserId", CommonMethod_Share.getUserId(this));
		fkList = new FkList();
		fkList.execute(messageRequest);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The empty-state view doubles as a retry button that reloads the first page.
			if (v == jhfk_wnr) {
				page = 1;
				initGetFkList();
			}
			if (v == btn_left) {
				finish();
			}
		}
	};

	@Override
	public void onRefresh() {
		page = 1;
		initGetFkList();
	}

	@Override
	public void onLoadMore() {
		page++;
		initGetFkList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			if (requestCode == 1001){
				page = 1;
				initGetFkList();
			}
		}
	}

	/**
	 * Sends one receipt confirmation and shows its outcome. On success it marks the activity
	 * result and refreshes the list.
	 */
	class ZcInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception is swallowed and null is returned. onPostExecute shows null as a
				// timeout alert.
				MessageResponse messageResponse = MyHttpReq.GetReturnMsg(params[0],
						JhfkActivity.this);
				return messageResponse;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(JhfkActivity.this, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					// The caller receives RESULT_OK once this screen finishes, which tells it that
					// something was confirmed here.
					setResult(RESULT_OK);
					ShowDialog.showToast(JhfkActivity.this,"提交成功");
					page = 1;
					initGetFkList();
				} else {
					ShowDialog.showToast(JhfkActivity.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The shared dialog's cancel listener is replaced every time a task starts.
				// Cancelling the dialog therefore cancels whichever task started last.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						zcInfo.cancel(true);
					}
				});
				progressDialog.setMsg("提交中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads one page of rows and either replaces or extends the adapter's data, depending on page.
	 */
	class FkList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse messageResponse = MyHttpReq.GetReturnMsg(params[0],
						JhfkActivity.this);
				return messageResponse;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load-more must not leave page pointing past the last page that actually
			// loaded.
			if (page > 1) {
				page--;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// Ends the pull-to-refresh or load-more indicator whatever the outcome.
				rslv.complete();
				if (result == null) {
					if (page > 1) {
						page--;
					}
					ShowDialog.showAlert(JhfkActivity.this, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					rslv.setVisibility(View.VISIBLE);
					jhfk_wnr.setVisibility(View.GONE);
					// Page 1 replaces the list. Later pages are appended.
					if (page == 1) {
						fkwlmAdapter.resetData(GsonUtil.GsonToList(result.message, LX_Info_Main.class));
						// An empty first page hides the list and shows jhfk_wnr, which the user
						// can tap to retry.
						if (GsonUtil.GsonToList(result.message, LX_Info_Main.class).size() == 0) {
							rslv.setVisibility(View.GONE);
							jhfk_wnr.setVisibility(View.VISIBLE);
						}
					} else {
						fkwlmAdapter.addData(GsonUtil.GsonToList(result.message,
								LX_Info_Main.class));
						if (GsonUtil.GsonToList(result.message, LX_Info_Main.class).size() == 0) {
							// An empty later page means there is no more data. page is lowered, so
							// another load-more requests the same page number again.
							if (page > 1) {
								page--;
							}
							rslv.setVisibility(View.VISIBLE);
							ShowDialog.showToast(JhfkActivity.this, "没有更多内容了！");
						}
					}
				} else {
					// A reply with success other than "true" also rolls page back, the same as a
					// timeout does.
					if (page > 1) {
						page--;
					}
					ShowDialog.showToast(JhfkActivity.this, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Registered here so that dismissing the loading dialog by cancel stops this
				// fetch. Stopping it also runs onCancelled, which rolls page back.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						fkList.cancel(true);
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
