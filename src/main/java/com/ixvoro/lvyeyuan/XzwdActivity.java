/*
 * Loads the outlets the salesman manages with GetStaffManageCus and lists the manager and outlet
 * names, with each row's delete icon hidden. A tap hands the outlet's FItemID and FName to open.
 * open either returns them to the caller or starts the screen named by tag and then closes this
 * one.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.WangDianInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;

/**
 * 选择网点：列出业务员管理的网点。按 tag 打开选中网点的零售商管理、流向登记、接货反馈、异常码处理或
 * 返厂退换货；tag 为网点调拨时把选中的网点（wdID、wdName）返回给调用的界面。
 */
public class XzwdActivity extends ActivityBase {

	private ListView listview;
	private View view_wnr;
	private AAComAdapter<WangDianInfo> adapter;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_xzwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("选择网点");
		CommonMethod_1.initTitle(this);
		tag = getIntent().getStringExtra("tag");
		initView();
		getWdList();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		view_wnr = findViewById(R.id.view_wnr);
		// The empty view also works as a retry button: tapping it repeats the outlet request.
		listview.setEmptyView(view_wnr);
		adapter = new AAComAdapter<WangDianInfo>(this, R.layout.wdinfo_list_item) {
			@Override
			public void convert(AAViewHolder holder, WangDianInfo item) {
				holder.setText(R.id.tv_wdinfo_list_item_name, item.ManagerName);
				holder.setText(R.id.tv_wdinfo_list_item_wd, item.FName);
				holder.getImage(R.id.iv_wdgl_list_item_delete).setVisibility(View.GONE);
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WangDianInfo wd = adapter.getItem(position);
				open(wd.FItemID, wd.FName);
			}
		});
		view_wnr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWdList();
			}
		});
	}

	/** 按 tag 打开选中网点的界面，或把网点返回给调用者 */
	private void open(String wdID, String wdName) {
		Intent intent;
		// For 网点调拨 the outlet goes back as RESULT_OK data, so the caller must have started this
		// screen for a result.
		if ("网点调拨".equals(tag)) {
			intent = new Intent();
			intent.putExtra("wdID", wdID);
			intent.putExtra("wdName", wdName);
			setResult(RESULT_OK, intent);
			finish();
			return;
		} else if ("零售商管理".equals(tag)) {
			intent = new Intent(this, LssGlActivity.class);
		} else if ("流向登记".equals(tag)) {
			intent = new Intent(this, LxdjActivity.class);
		} else if ("接货反馈".equals(tag)) {
			intent = new Intent(this, JhfkActivity.class);
		} else if ("异常码处理".equals(tag)) {
			intent = new Intent(this, YcmclActivity.class);
			// Only the 异常码处理 and 返厂退换货 screens also receive wdName; every screen opened here
			// receives wdID below.
			intent.putExtra("wdName", wdName);
		} else if ("返厂退换货".equals(tag)) {
			intent = new Intent(this, FcthhActivity.class);
			intent.putExtra("wdName", wdName);
		} else {
			// An unrecognised or missing tag does nothing and leaves this screen open.
			return;
		}
		intent.putExtra("wdID", wdID);
		startActivity(intent);
		// Because this screen closes after starting the target, pressing back from the target
		// skips the selection list.
		finish();
	}

	private void getWdList() {
		MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetStaffManageCus");
		request.add("AccountID", CommonMethod_Share.getAccountId(this));
		request.add("UserId", CommonMethod_Share.getUserId(this));
		new MyAsyncTask(this, true) {
			@Override
			protected void onSuccess(String msg) {
				adapter.resetData(GsonUtil.GsonToList(msg, WangDianInfo.class));
			}

			// Left empty, so a failure adds no handling here beyond what MyAsyncTask does, and the
			// list keeps its previous rows.
			@Override
			protected void onError() {
			}
		}.execute(request);
	}
}
