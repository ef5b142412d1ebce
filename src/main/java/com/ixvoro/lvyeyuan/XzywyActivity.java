/*
 * Lists the staff of the outlet passed as the "wdID" extra and hands the chosen person back to the
 * caller. onCreate sets up the custom title and binds an adapter whose rows show name, duty and
 * mobile, then posts the operator-list request. The async success callback swaps that list into
 * the adapter. Tapping a row copies the operator's ID and Name into a FuZeUser, sends it as JSON
 * in the "item" extra and finishes with RESULT_OK.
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
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FuZeUser;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.WangDianOperator;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;

import java.util.List;

/**
 * 选择负责业务员：列出网点（extra wdID）的人员，点选后返回 item = FuZeUser 的 JSON {ID, FName}
 */
public class XzywyActivity extends ActivityBase {

	private AAComAdapter<WangDianOperator> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, or
		// the custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_xzywy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("选择负责业务员");

		ListView lv = (ListView) findViewById(R.id.lv_xzywy);
		adapter = new AAComAdapter<WangDianOperator>(this, R.layout.xzywy_list_item) {
			@Override
			public void convert(AAViewHolder holder, WangDianOperator item) {
				holder.setText(R.id.tv_xzywy_name, item.Name);
				holder.setText(R.id.tv_xzywy_zw, item.Duty);
				holder.setText(R.id.tv_xzywy_phone, item.Mobile);
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header views are added to this list, so the click position is the index into
				// the adapter data.
				WangDianOperator operator = adapter.getItem(position);
				FuZeUser user = new FuZeUser();
				user.ID = operator.ID;
				user.FName = operator.Name;
				Intent intent = new Intent();
				intent.putExtra("item", GsonUtil.GsonString(user));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// getStringExtra yields null for the outlet when the caller sent no "wdID".
		MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetOperatorList");
		request.add("AccountID", CommonMethod_Share.getAccountId(this));
		request.add("WangDianID", getIntent().getStringExtra("wdID"));
		request.add("UserType", "OA");
		request.add("UserId", CommonMethod_Share.getUserId(this));
		// The result string handed to onSuccess is parsed as a JSON array of WangDianOperator.
		new MyAsyncTask(this, true, "正在获取人员...") {
			@Override
			protected void onSuccess(String result) {
				List<WangDianOperator> list = GsonUtil.GsonToList(result, WangDianOperator.class);
				adapter.resetData(list);
				// An empty result still clears the adapter, and a toast then says the outlet has
				// no staff.
				if (list.size() == 0) {
					ShowDialog.showToast(XzywyActivity.this, "该网点暂无人员！");
				}
			}

			@Override
			protected void onError() {
			}
		}.execute(request);
	}
}
