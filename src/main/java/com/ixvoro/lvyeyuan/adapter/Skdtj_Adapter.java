/*
 * Binds receipt statistics rows into k3tj_item, the layout Skdcx_Adapter_Zc also fills.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.SkdtjjgInfo;

/**
 * 收款单统计结果：科室、业务员（带科室）或客户的收款单数和金额
 */
public class Skdtj_Adapter extends AAComAdapter<SkdtjjgInfo> {

	public Skdtj_Adapter(Context context) {
		super(context, R.layout.k3tj_item);
	}

	@Override
	public void convert(AAViewHolder holder, SkdtjjgInfo item) {
		// A null DeptName shows the name alone; with Name "A" and DeptName "B" the row reads
		// "A（B）". An empty DeptName still adds empty brackets.
		holder.setText(R.id.k3tj_item_tv_name, item.DeptName == null ? item.Name : item.Name + "（" + item.DeptName + "）");
		holder.setText(R.id.k3tj_item_tv_sl, "单数：" + item.Count);
		holder.setText(R.id.k3tj_item_tv_je, "金额：" + item.Amount);
	}
}
