/*
 * Binds one product from a customer's shipments to k3tj_item as name, quantity with giveaways, and
 * amount.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.Dqtjjginfo;

/**
 * 一个客户的出库产品：数量、赠品和金额
 */
public class DqckdxqAdapter extends AAComAdapter<Dqtjjginfo> {

	public DqckdxqAdapter(Context context) {
		super(context, R.layout.k3tj_item);
	}

	@Override
	public void convert(AAViewHolder holder, Dqtjjginfo item) {
		holder.setText(R.id.k3tj_item_tv_name, item.Name);
		holder.setText(R.id.k3tj_item_tv_sl, "数量：" + item.Count + "  赠品：" + item.SendCount);
		holder.setText(R.id.k3tj_item_tv_je, "金额：" + item.Amount);
	}
}
