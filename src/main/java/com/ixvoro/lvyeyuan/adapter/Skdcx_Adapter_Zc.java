/*
 * Binds per-company receipt totals into the shared k3tj_item layout, filling the same three text
 * views as Skdtj_Adapter: name, bill count and amount, each with a Chinese label.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.SkInfo_Stat;

/**
 * 收款单查询（总裁）：各分公司的收款单数和金额
 */
public class Skdcx_Adapter_Zc extends AAComAdapter<SkInfo_Stat.Account> {

	public Skdcx_Adapter_Zc(Context context) {
		super(context, R.layout.k3tj_item);
	}

	@Override
	public void convert(AAViewHolder holder, SkInfo_Stat.Account item) {
		holder.setText(R.id.k3tj_item_tv_name, item.AccountName);
		holder.setText(R.id.k3tj_item_tv_sl, "单数：" + item.BillCount);
		holder.setText(R.id.k3tj_item_tv_je, "金额：" + item.Amount);
	}
}
