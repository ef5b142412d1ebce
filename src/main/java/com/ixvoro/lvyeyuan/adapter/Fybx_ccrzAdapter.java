/*
 * Shows travel logs as a weekday-formatted date with the place, then the work content. It keeps a
 * reference to the list shared with the base adapter so that pages can be appended in place.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.ExpensesTravelInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 出差日志列表：日期、地点、工作内容
 */
public class Fybx_ccrzAdapter extends AAComAdapter<ExpensesTravelInfo> {

	/** 列表显示的数据（与适配器数据为同一列表） */
	public List<ExpensesTravelInfo> datalist;

	public Fybx_ccrzAdapter(Context context) {
		this(context, new ArrayList<ExpensesTravelInfo>());
	}

	private Fybx_ccrzAdapter(Context context, List<ExpensesTravelInfo> list) {
		super(context, R.layout.fybx_list_item, list, false);
		datalist = list;
	}

	@Override
	public void convert(AAViewHolder holder, ExpensesTravelInfo item) {
		holder.setText(R.id.tv_fybx_date, AAADateUtil.getWeekTime(item.TravelDate) + "  " + item.TravelPlace);
		holder.setText(R.id.tv_fybx_info, "工作内容：" + item.WorkInfo);
	}

	@Override
	public void resetData(List<ExpensesTravelInfo> list) {
		// Clears and refills the shared list instead of replacing it. addAllItem appends a further
		// page to the same list in the same way.
		datalist.clear();
		datalist.addAll(list);
		notifyDataSetChanged();
	}

	public void addAllItem(List<ExpensesTravelInfo> list) {
		datalist.addAll(list);
		notifyDataSetChanged();
	}
}
