/*
 * Binds one statistics row, by product or by customer, to the k3tj_item layout as name, quantity
 * and amount. String concatenation shows a null count or amount as the text null.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.Dqtjjginfo;

/**
 * 出库单统计结果：按产品或按客户的数量和金额
 */
public class Ckdtj_Adapter extends AAComAdapter<Dqtjjginfo> {

	public Ckdtj_Adapter(Context context) {
		super(context, R.layout.k3tj_item);
	}

	@Override
	public void convert(AAViewHolder holder, Dqtjjginfo item) {
		holder.setText(R.id.k3tj_item_tv_name, item.Name);
		holder.setText(R.id.k3tj_item_tv_sl, "数量：" + item.Count);
		holder.setText(R.id.k3tj_item_tv_je, "金额：" + item.Amount);
	}
}
