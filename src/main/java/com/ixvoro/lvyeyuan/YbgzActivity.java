/*
 * Shows a six-cell grid menu for the logistics-code functions and routes each tap to the next
 * screen. addItem fills the shared items list with maps keyed "imgitem" and "textitem", and
 * SimpleAdapter binds those keys to the icon and the text view. The click handler reads back the
 * tapped cell's label to choose the target. "物流码检测" opens LxcxActivity, "网点调拨" opens WddbActivity,
 * and any other label opens XzwdActivity; the last two pass the label as "tag".
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.util.CommonMethod_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 芸保物流码跟踪：物流码各功能的宫格菜单，每格打开首页芸保营销里同名的功能
 */
public class YbgzActivity extends ActivityBase {

	private GridView gv_ybgz;
	/**
	 * Insertion order is grid order, and the click position indexes this same list.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ybgz);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("芸保物流码跟踪");
		CommonMethod_1.initTitle(this);

		// All entries are added before the adapter is built, so the grid shows them without a
		// change notification.
		addItem(R.drawable.lyy_lxdj, "流向登记");
		addItem(R.drawable.lyy_lxcx, "物流码检测");
		addItem(R.drawable.lyy_jhfk, "接货反馈");
		addItem(R.drawable.main_ycmcl, "异常码处理");
		addItem(R.drawable.main_fcthh, "返厂退换货");
		addItem(R.drawable.wddb, "网点调拨");

		gv_ybgz = (GridView) findViewById(R.id.gv_ybgz);
		gv_ybgz.setAdapter(new SimpleAdapter(this, items, R.layout.ybgz_grid_item,
				new String[] { "imgitem", "textitem" }, new int[] { R.id.iv_gv, R.id.tv_gv }));
		gv_ybgz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target is picked by label text, so a label renamed here without updating the
				// comparisons below falls into the outlet-picker branch.
				String item = (String) items.get(position).get("textitem");
				Intent intent;
				if ("物流码检测".equals(item)) {
					intent = new Intent(YbgzActivity.this, LxcxActivity.class);
				} else if ("网点调拨".equals(item)) {
					intent = new Intent(YbgzActivity.this, WddbActivity.class);
					intent.putExtra("tag", item);
				} else {
					// 先选网点
					intent = new Intent(YbgzActivity.this, XzwdActivity.class);
					intent.putExtra("tag", item);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * The keys must match the from array given to SimpleAdapter, or the cell stays empty.
	 */
	private void addItem(int img, String text) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("imgitem", img);
		item.put("textitem", text);
		items.add(item);
	}
}
