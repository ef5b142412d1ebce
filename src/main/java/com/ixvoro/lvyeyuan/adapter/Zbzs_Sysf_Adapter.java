/*
 * Fills the template with test and demonstration entries: title, effect description and publisher.
 * The state view stays hidden.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.TestInfo;

/**
 * 试验示范列表：作物与防治对象、效果描述、发布人
 */
public class Zbzs_Sysf_Adapter extends Zbzs_ListAdapter<TestInfo> {

	public Zbzs_Sysf_Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getTitle(TestInfo item) {
		// If both parts are null the title is " ", which is not empty and so stays visible.
		return str(item.CropName) + " " + str(item.FZDX);
	}

	@Override
	protected String getContent(TestInfo item) {
		return str(item.XGMS);
	}

	@Override
	protected String getTime(TestInfo item) {
		return str(item.AddUserName);
	}
}
