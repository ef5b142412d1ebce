/*
 * Shows each product option by its full name in the single text view of a cplx_item row.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.CptjInof;

/**
 * 产品统计的产品选择列表：常用产品的全名
 */
public class CplxAdapter extends AAComAdapter<CptjInof> {

	public CplxAdapter(Context context) {
		super(context, R.layout.cplx_item);
	}

	@Override
	public void convert(AAViewHolder holder, CptjInof item) {
		holder.setText(R.id.cplx_item_tv_name, item.FFullName);
	}
}
