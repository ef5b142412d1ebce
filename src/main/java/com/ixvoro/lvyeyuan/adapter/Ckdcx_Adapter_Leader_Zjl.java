/*
 * Binds one per-department summary to the shared k3tj_item layout: region and department names,
 * bill count, then amount with the amount received.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.CkList_Stat_ZJL;

/**
 * 出库单查询（总经理）：各科室的出库单数、金额和已收金额
 */
public class Ckdcx_Adapter_Leader_Zjl extends AAComAdapter<CkList_Stat_ZJL> {

	public Ckdcx_Adapter_Leader_Zjl(Context context) {
		super(context, R.layout.k3tj_item);
	}

	@Override
	public void convert(AAViewHolder holder, CkList_Stat_ZJL item) {
		holder.setText(R.id.k3tj_item_tv_name, item.DqName + "  " + item.DeptName);
		// In this adapter the quantity slot of the shared layout holds the bill count.
		holder.setText(R.id.k3tj_item_tv_sl, "单数：" + item.BillCount);
		holder.setText(R.id.k3tj_item_tv_je, "金额：" + item.Amount + "  已收：" + item.RecivedAmount);
	}
}
