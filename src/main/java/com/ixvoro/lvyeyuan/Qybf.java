/*
 * Reuses the Qyda archive list under the visit title, with the add button hidden and no city
 * fetch, and opens Xjbf for a tapped archive.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.message.QYDAInfo;

/**
 * 情缘拜访：业务员的档案列表（与情缘档案 Qyda 相同），点行带 qybf_info（档案 JSON，Xjbf 取其 ID）打开 Xjbf 新建拜访。
 */
public class Qybf extends Qyda
{
	@Override
	protected void start()
	{
		((TextView) findViewById(R.id.tv_title_show)).setText("情缘拜访");
		btn_add.setVisibility(View.GONE);
		// Skips the county-list request that Qyda.start makes and loads the archives straight
		// away.
		loadList();
	}

	@Override
	protected void open(QYDAInfo item)
	{
		Intent intent = new Intent(this, Xjbf.class);
		intent.putExtra("qybf_info", gson.toJson(item));
		startActivity(intent);
	}

	@Override
	protected String emptyHint()
	{
		return "暂无档案，请先在情缘档案中新建";
	}
}
