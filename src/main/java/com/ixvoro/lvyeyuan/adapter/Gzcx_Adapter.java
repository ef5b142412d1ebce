/*
 * Renders one month of pay: the month with net pay, gross pay and deductions, then each pay item
 * on its own line.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.GzInfo;

/**
 * 工资查询：每月一行，应发、扣款、实发和各项明细
 */
public class Gzcx_Adapter extends AAComAdapter<GzInfo> {

	public Gzcx_Adapter(Context context) {
		super(context, R.layout.gzcx_item);
	}

	@Override
	public void convert(AAViewHolder holder, GzInfo item) {
		holder.setText(R.id.gzcx_item_tv_month, item.Month + "  实发：" + item.Sf);
		holder.setText(R.id.gzcx_item_tv_je, "应发：" + item.Yf + "  扣款：" + item.Kk);
		// Items are joined as name：amount with newlines between them, so two items give two lines
		// and no items give empty text.
		StringBuilder mx = new StringBuilder();
		for (GzInfo.GzItem one : item.ItemList) {
			if (mx.length() > 0) {
				mx.append("\n");
			}
			mx.append(one.Name).append("：").append(one.Amount);
		}
		holder.setText(R.id.gzcx_item_tv_mx, mx.toString());
	}
}
