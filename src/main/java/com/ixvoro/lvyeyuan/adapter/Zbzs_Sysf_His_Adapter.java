/*
 * Adds a publishing state to the demonstration rows.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.TestInfo;

/**
 * 发布记录列表：同试验示范列表，另显示状态（0 待发布，1 已发布，2 已审核）
 */
public class Zbzs_Sysf_His_Adapter extends Zbzs_Sysf_Adapter {

	public Zbzs_Sysf_His_Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getState(TestInfo item) {
		// "1" and "2" map to their labels; any other value, null included, falls through to
		// pending.
		return "1".equals(item.State) ? "已发布" : ("2".equals(item.State) ? "已审核" : "待发布");
	}
}
