/*
 * Shows each frequent customer as a single name line in a cykhgl_item row.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.CykhInfo;

/**
 * 常用客户：客户名称
 */
public class Cykhgl_Adapter extends AAComAdapter<CykhInfo> {

	public Cykhgl_Adapter(Context context) {
		super(context, R.layout.cykhgl_item);
	}

	@Override
	public void convert(AAViewHolder holder, CykhInfo item) {
		holder.setText(R.id.cykhgl_item_tv_name, item.FName);
	}
}
