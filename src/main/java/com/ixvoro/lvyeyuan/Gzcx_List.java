/*
 * Shows salary records passed in as a JSON array under the gzinfo extra: Gson parses them into
 * GzInfo objects and hands the list to Gzcx_Adapter, with no network call on this screen.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Gzcx_Adapter;
import com.ixvoro.lvyeyuan.message.GzInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 工资查询结果：Main 在密码确认后把 K3/GzInfo.asmx/GzList 的回复放在 gzinfo 里传来，每月一行
 */
public class Gzcx_List extends ActivityBase {
	private ListView main_list;
	private Gzcx_Adapter dataAdapter;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_show);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv = (TextView) findViewById(R.id.tv_title_show);
		tv.setText("工资查询");
		CommonMethod_1.initTitle(this);
		gson = new Gson();
		dataAdapter = new Gzcx_Adapter(this);
		main_list = (ListView) findViewById(R.id.main_list);
		main_list.setAdapter(dataAdapter);
		// The anonymous TypeToken subclass keeps the generic List<GzInfo> type at runtime, so Gson
		// builds GzInfo objects instead of plain maps.
		Type type = new TypeToken<List<GzInfo>>() {
		}.getType();
		List<GzInfo> list = gson.fromJson(getIntent().getStringExtra("gzinfo"), type);
		dataAdapter.resetData(list);
	}
}
