/*
 * Shows other-expense records as a weekday-formatted date over the expense description, and
 * reloads or appends through the list shared with the base adapter.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.ExpensesRCInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他费用列表：日期、费用说明
 */
public class Fybx_rcfyAdapter extends AAComAdapter<ExpensesRCInfo> {

	/** 列表显示的数据（与适配器数据为同一列表） */
	public List<ExpensesRCInfo> datalist;

	public Fybx_rcfyAdapter(Context context) {
		this(context, new ArrayList<ExpensesRCInfo>());
	}

	private Fybx_rcfyAdapter(Context context, List<ExpensesRCInfo> list) {
		super(context, R.layout.fybx_list_item, list, false);
		datalist = list;
	}

	@Override
	public void convert(AAViewHolder holder, ExpensesRCInfo item) {
		holder.setText(R.id.tv_fybx_date, AAADateUtil.getWeekTime(item.ExpensesDate));
		holder.setText(R.id.tv_fybx_info, "费用说明：" + item.FYSM);
	}

	@Override
	public void resetData(List<ExpensesRCInfo> list) {
		// The list object is kept and refilled, so the reference passed to super stays the one
		// shown. A null argument makes addAll throw.
		datalist.clear();
		datalist.addAll(list);
		notifyDataSetChanged();
	}

	public void addAllItem(List<ExpensesRCInfo> list) {
		datalist.addAll(list);
		notifyDataSetChanged();
	}
}
