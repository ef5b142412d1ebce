/*
 * Binds a submitted outbound bill row: customer, creation time, and the amount prefixed with 合计.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;

/**
 * 已提交的区片出库单：客户、开单时间、合计金额
 */
public class Dyckd_Adapter extends AAComAdapter<PrintCkdInfo> {

	public Dyckd_Adapter(Context context) {
		super(context, R.layout.dyckd_item);
	}

	@Override
	public void convert(AAViewHolder holder, PrintCkdInfo item) {
		holder.setText(R.id.dyckd_item_tv_kh, item.CustomerName);
		holder.setText(R.id.dyckd_item_tv_kdsj, item.AddDate);
		holder.setText(R.id.dyckd_item_tv_hj, "合计：" + item.Amount);
	}
}
