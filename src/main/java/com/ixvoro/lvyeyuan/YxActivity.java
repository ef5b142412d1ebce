/*
 * Shows a five-cell menu grid whose navigation depends on how many outlets the account has.
 * onCreate starts WdInfo, which posts to GetStaffManageCus and, on success, replaces wdList with
 * the parsed list. The grid click handler reads wdList at click time. With no outlets it shows a
 * toast; with one it opens the feature screen directly with that outlet's FItemID; with several it
 * opens a selection screen carrying a tag. Until the load finishes wdList is empty, so every tap
 * only shows the toast.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WangDianInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YxActivity extends ActivityBase{

	private GridView gv_yx;
	/**
	 * Each map holds an image resource under "imgitem" and a label under "textitem". The insertion
	 * order fixes the grid positions 0 to 4 used in the click switch.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private View view_back;
	private View view_back1;
	private LoadingDialog progressDialog;
	Gson gson;
	WdInfo wdInfo;
	/**
	 * Starts empty and is filled only by a successful WdInfo.onPostExecute.
	 */
	private List<WangDianInfo> wdList = new ArrayList<WangDianInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yx);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.flags =  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;// 设置屏幕常亮,屏幕不锁屏
		// An alpha of 0.9 makes the whole window slightly translucent over whatever is behind it.
		wl.alpha = (float) 0.9;// 设置窗口透明度
		window.setAttributes(wl);

		// initVariable must come first because WdInfo uses progressDialog. initView fills items
		// before initData builds the adapter on it.
		initVariable();
		initView();
		initData();
		initGetWdList();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		gv_yx = (GridView) findViewById(R.id.gv_yx);
		view_back = findViewById(R.id.view_back);
		view_back1 = findViewById(R.id.view_back1);
		view_back.setOnClickListener(onClick);
		view_back1.setOnClickListener(onClick);

		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("imgitem", R.drawable.lyy_oa_qfmsg);
		item1.put("textitem", "群发短信");
		items.add(item1);

		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("imgitem", R.drawable.lyy_oa_gmdj);
		item2.put("textitem", "购买登记");
		items.add(item2);

		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("imgitem", R.drawable.lyy_oa_hytj);
		item3.put("textitem", "会议统计");
		items.add(item3);

		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("imgitem", R.drawable.lyy_oa_sndh);
		item4.put("textitem", "势能大会");
		items.add(item4);

		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("imgitem", R.drawable.lyy_oa_hygl);
		item5.put("textitem", "农户管理");
		items.add(item5);
	}

	private void initData() {
		// SimpleAdapter binds each map's "imgitem" to iv_gv and "textitem" to tv_gv. The integer
		// drawable ids are set as image resources.
		SimpleAdapter listAdapter = new SimpleAdapter(this, items,
				R.layout.ybgz_grid_item, new String[] { "imgitem", "textitem" },
				new int[] { R.id.iv_gv, R.id.tv_gv });
		gv_yx.setAdapter(listAdapter);
		gv_yx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position matches the order of items: 0 is bulk SMS, 1 is purchase registration,
				// 2 is meeting statistics, 3 is the momentum meeting, and 4 is farmer management.
				switch (position) {
				case 0:
					 if (wdList.size()==0) {
						ShowDialog.showToast(YxActivity.this, "请在网点管理中先添加网点！");
					} else if (wdList.size()==1) {

						// With one outlet the screen opens for a result under request code 1001.
						// With several outlets MsgListActivity opens with only the tag and no
						// wdID, rather than going to YxXzWdActivity.
						Intent intent = new Intent(YxActivity.this,
								MsgListActivity.class);
						intent.putExtra("wdID", wdList.get(0).FItemID);
						intent.putExtra("tag", "群发短信");
						startActivityForResult(intent, 1001);
					} else {
						Intent intent = new Intent(YxActivity.this,
								MsgListActivity.class);
						intent.putExtra("tag", "群发短信");
						startActivity(intent);
					}

					break;
				case 1:
					if (wdList.size()==0) {
						ShowDialog.showToast(YxActivity.this, "请在网点管理中先添加网点！");
					} else if (wdList.size()==1) {
						// Purchase registration also passes the outlet name as wdName, so the
						// search screen gets it without another lookup.
						Intent intent = new Intent(YxActivity.this,
								SearchLssActivity.class);
						intent.putExtra("wdID", wdList.get(0).FItemID);
						intent.putExtra("wdName", wdList.get(0).FName);
						intent.putExtra("tag", "购买登记");
						startActivity(intent);
					} else {
						Intent intent = new Intent(YxActivity.this,
								YxXzWdActivity.class);
						intent.putExtra("tag", "购买登记");
						startActivity(intent);
					}

					break;
				case 2:
					if (wdList.size()==0) {
						ShowDialog.showToast(YxActivity.this, "请在网点管理中先添加网点！");
					} else if (wdList.size()==1) {
						// Meeting statistics sends only wdID and no tag. The tag is added only on
						// the several-outlets path, where YxXzWdActivity needs it to pick its
						// destination.
						Intent intent = new Intent(YxActivity.this,
								HytjActivity.class);
						intent.putExtra("wdID", wdList.get(0).FItemID);

						startActivity(intent);
					} else {
						Intent intent = new Intent(YxActivity.this,
								YxXzWdActivity.class);
						intent.putExtra("tag", "会议统计");
						startActivity(intent);
					}

					break;
				case 3:

					if (wdList.size()==0) {
						ShowDialog.showToast(YxActivity.this, "请在网点管理中先添加网点！");
					} else if (wdList.size()==1) {
						Intent intent = new Intent(YxActivity.this,
								XzlssSndhActivity.class);
						intent.putExtra("wdID", wdList.get(0).FItemID);
						intent.putExtra("tag", "势能大会");
						startActivity(intent);

					} else {
						Intent intent = new Intent(YxActivity.this,
								YxXzWdActivity.class);
						intent.putExtra("tag", "势能大会");
						startActivity(intent);
					}

					break;
				case 4:

					if (wdList.size()==0) {
						ShowDialog.showToast(YxActivity.this, "请在网点管理中先添加网点！");
					} else if (wdList.size()==1) {
						// Farmer management passes the single outlet's RetailerCount, FarmerCount
						// and MuCount under the keys lssRs, hyRs and ms.
						Intent intent = new Intent(YxActivity.this,
								DnhDaActivity.class);
						intent.putExtra("wdID", wdList.get(0).FItemID);
						intent.putExtra("lssRs", wdList.get(0).RetailerCount);
						intent.putExtra("hyRs", wdList.get(0).FarmerCount);
						intent.putExtra("ms", wdList.get(0).MuCount);
						startActivity(intent);
					} else {
						Intent intent = new Intent(YxActivity.this,
								YxXzWdActivity.class);
						intent.putExtra("tag", "农户管理");
						startActivity(intent);
					}
					break;
				}

			}
		});
	}

	/**
	 * Both back views simply close the menu.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == view_back) {
				finish();
			}
			if (v == view_back1) {
				finish();
			}
		}
	};

	/**
	 * The list request needs only the account and user ids. Note the parameter key is spelled
	 * UserId here.
	 */
	private void initGetWdList() {
		MessageRequest req = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetStaffManageCus");
		req.add("AccountID", CommonMethod_Share.getAccountId(this));
		req.add("UserId", CommonMethod_Share.getUserId(this));
		// Kept in a field so the progress dialog's cancel listener can cancel this task.
		wdInfo = new WdInfo();
		wdInfo.execute(req);
	}

	class WdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0],
						YxActivity.this);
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
				if (result == null)
					ShowDialog.showAlert(YxActivity.this, "访问超时，请重试！");
				else {
					if (result.success.equals("true")) {

						// Clearing before addAll makes a reload replace the list rather than
						// append to it. The server's message field holds the outlet array as JSON.
						wdList.clear();
						wdList.addAll(GsonUtil.GsonToList(result.message,
								WangDianInfo.class));

					} else {
						// On a reported failure wdList keeps its previous contents, which is empty
						// on first load.
						ShowDialog.showToast(YxActivity.this,
								"");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// cancel(true) skips onPostExecute, so wdList stays empty and the
								// grid keeps answering with the add-outlet toast.
								wdInfo.cancel(true);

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
