/*
 * Binds each collection receipt into the skdcx_item layout: bill number with date, customer,
 * salesperson with department in full-width brackets, and amount with settlement type.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.SkInfo;

/**
 * 收款单查询结果：单号、日期、客户、业务员、金额和结算方式
 */
public class Skdcx_Adapter extends AAComAdapter<SkInfo> {

	public Skdcx_Adapter(Context context) {
		super(context, R.layout.skdcx_item);
	}

	@Override
	public void convert(AAViewHolder holder, SkInfo item) {
		// Each line is built by concatenation, so a null field shows as the text null.
		holder.setText(R.id.skdcx_item_tv_dh, item.BillNo + "  " + item.Date);
		holder.setText(R.id.skdcx_item_tv_kh, "客户：" + item.CustomerName);
		holder.setText(R.id.skdcx_item_tv_ywy, "业务员：" + item.UserName + "（" + item.DeptName + "）");
		holder.setText(R.id.skdcx_item_tv_je, "金额：" + item.Amount + "  " + item.SettleTypeName);
	}
}
