/*
 * Binds one per-product total to the shared k3tj_item layout: product name, quantity with
 * giveaways, and amount.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.PrintCkdProductInfo;

/**
 * 出库单查询（总裁）：所选分公司按产品汇总的数量、赠品和金额
 */
public class Ckdcx_Adapter_Leader extends AAComAdapter<PrintCkdProductInfo> {

	public Ckdcx_Adapter_Leader(Context context) {
		super(context, R.layout.k3tj_item);
	}

	@Override
	public void convert(AAViewHolder holder, PrintCkdProductInfo item) {
		holder.setText(R.id.k3tj_item_tv_name, item.ProductName);
		// Quantity and giveaways share the middle text view, separated by two spaces.
		holder.setText(R.id.k3tj_item_tv_sl, "数量：" + item.Count + "  赠品：" + item.SendCount);
		holder.setText(R.id.k3tj_item_tv_je, "金额：" + item.Amount);
	}
}
