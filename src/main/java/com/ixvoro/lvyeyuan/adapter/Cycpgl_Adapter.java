/*
 * Fills a cycpgl_item row with the product's short name, full name and code, each in its own text
 * view.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.CycpInfo;

/**
 * 常用产品：名称、全名、编码
 */
public class Cycpgl_Adapter extends AAComAdapter<CycpInfo> {

	public Cycpgl_Adapter(Context context) {
		super(context, R.layout.cycpgl_item);
	}

	@Override
	public void convert(AAViewHolder holder, CycpInfo item) {
		holder.setText(R.id.cycpgl_item_tv_name, item.FName);
		holder.setText(R.id.cycpgl_item_tv_qm, item.FFullName);
		holder.setText(R.id.cycpgl_item_tv_bm, item.FNumber);
	}
}
