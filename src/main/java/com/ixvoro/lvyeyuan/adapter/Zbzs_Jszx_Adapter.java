/*
 * Feeds technical consultation questions into the Zbzs_ListAdapter row template through its four
 * getters.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.QSInfo;

/**
 * 技术咨询列表：作物、回复状态、问题、提问人与时间
 */
public class Zbzs_Jszx_Adapter extends Zbzs_ListAdapter<QSInfo> {

	public Zbzs_Jszx_Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getTitle(QSInfo item) {
		return str(item.CropName);
	}

	@Override
	protected String getState(QSInfo item) {
		// Only the exact string "0" counts as unanswered; any other value, null included, shows as
		// answered.
		return "0".equals(item.State) ? "未回复" : "已回复";
	}

	@Override
	protected String getContent(QSInfo item) {
		return str(item.Question);
	}

	@Override
	protected String getTime(QSInfo item) {
		// With both fields null this returns " ", which is not empty, so the time view stays
		// visible.
		return str(item.AskUserName) + " " + str(item.AskTime);
	}
}
