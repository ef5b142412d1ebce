/*
 * Binds an order row: customer, add date, reporting user, and the IsSubmit text shown exactly as
 * stored, with no translation.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.OrderInfo;

/**
 * 订单列表（订单上报、订单查询）：客户、日期、上报人和状态
 */
public class Ddsb_Adapter extends AAComAdapter<OrderInfo> {

	public Ddsb_Adapter(Context context) {
		super(context, R.layout.ddsb_item);
	}

	@Override
	public void convert(AAViewHolder holder, OrderInfo item) {
		holder.setText(R.id.ddsb_item_tv_kh, item.CustomerName);
		holder.setText(R.id.ddsb_item_tv_rq, item.AddDate);
		holder.setText(R.id.ddsb_item_tv_sbr, item.UserName);
		holder.setText(R.id.ddsb_item_tv_zt, item.IsSubmit);
	}
}
