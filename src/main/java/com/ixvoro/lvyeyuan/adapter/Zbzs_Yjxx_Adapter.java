/*
 * Fills the template with notices: title, content, publisher with time, and an unread marker.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.Yjxx_Result;

/**
 * 通知公告列表：标题、未读标识（IsRead 不为空）、内容、发布时间
 */
public class Zbzs_Yjxx_Adapter extends Zbzs_ListAdapter<Yjxx_Result> {

	public Zbzs_Yjxx_Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getTitle(Yjxx_Result item) {
		return str(item.Title);
	}

	@Override
	protected String getState(Yjxx_Result item) {
		// An IsRead of null or "" gives no marker, which hides the state view; any other value,
		// even "0", shows 未读.
		return str(item.IsRead).equals("") ? "" : "未读";
	}

	@Override
	protected String getContent(Yjxx_Result item) {
		return str(item.Content);
	}

	@Override
	protected String getTime(Yjxx_Result item) {
		return str(item.AddUserName) + " " + str(item.AddTime);
	}
}
