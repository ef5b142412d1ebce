/*
 * Binds a profile row: name, profile type, village and mobile number, one text view each, set
 * directly with no formatting.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.QYDAInfo;

/**
 * 情缘档案列表（Qyda、Qybf）：姓名、档案类型、乡村、手机号码
 */
public class Qyda_Adapter extends AAComAdapter<QYDAInfo> {

	public Qyda_Adapter(Context context) {
		super(context, R.layout.qyda_item);
	}

	@Override
	public void convert(AAViewHolder holder, QYDAInfo item) {
		holder.setText(R.id.tv_qyda_item_name, item.Name);
		holder.setText(R.id.tv_qyda_item_lx, item.Type);
		holder.setText(R.id.tv_qyda_item_xc, item.Village);
		holder.setText(R.id.tv_qyda_item_mobile, item.Mobile);
	}
}
