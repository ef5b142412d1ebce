/*
 * Shows plain names as row titles, and the other three views stay hidden.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

/**
 * 病虫草害名称列表
 */
public class Zbzs_bchlx_Adapter extends Zbzs_ListAdapter<String> {

	public Zbzs_bchlx_Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getTitle(String item) {
		// A null or empty name also hides the title.
		return item;
	}
}
