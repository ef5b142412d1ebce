/*
 * Binds one product-statistics row to k3tj_item: region and department together on one line, then
 * quantity with giveaways, and amount.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.Cptjinfo;

/**
 * 产品统计结果：所选产品类别在各科室的数量、赠品和金额
 */
public class CptjAdapter extends AAComAdapter<Cptjinfo> {

	public CptjAdapter(Context context) {
		super(context, R.layout.k3tj_item);
	}

	@Override
	public void convert(AAViewHolder holder, Cptjinfo item) {
		holder.setText(R.id.k3tj_item_tv_name, item.DqName + "  " + item.Name);
		holder.setText(R.id.k3tj_item_tv_sl, "数量：" + item.Count + "  赠品：" + item.SendCount);
		holder.setText(R.id.k3tj_item_tv_je, "金额：" + item.Amount);
	}
}
