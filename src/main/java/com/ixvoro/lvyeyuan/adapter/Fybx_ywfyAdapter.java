/*
 * Shows business expenses as a weekday-formatted date with the expense type, then the amount in
 * yuan and the outlet. Rows are reloaded or appended through the list shared with the base
 * adapter.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.ExpensesBusinessInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务费用列表：日期、费用项目、金额、网点
 */
public class Fybx_ywfyAdapter extends AAComAdapter<ExpensesBusinessInfo> {

	/** 列表显示的数据（与适配器数据为同一列表） */
	public List<ExpensesBusinessInfo> datalist;

	public Fybx_ywfyAdapter(Context context) {
		this(context, new ArrayList<ExpensesBusinessInfo>());
	}

	private Fybx_ywfyAdapter(Context context, List<ExpensesBusinessInfo> list) {
		super(context, R.layout.fybx_list_item, list, false);
		datalist = list;
	}

	@Override
	public void convert(AAViewHolder holder, ExpensesBusinessInfo item) {
		holder.setText(R.id.tv_fybx_date, AAADateUtil.getWeekTime(item.ExpensesDate) + "  " + item.ExpensesType);
		holder.setText(R.id.tv_fybx_info, "金额：" + item.FYJE + "元  " + item.FYWD);
	}

	@Override
	public void resetData(List<ExpensesBusinessInfo> list) {
		// resetData empties the same list and then adds the new rows, and addAllItem only appends,
		// so neither swaps out the object handed to super.
		datalist.clear();
		datalist.addAll(list);
		notifyDataSetChanged();
	}

	public void addAllItem(List<ExpensesBusinessInfo> list) {
		datalist.addAll(list);
		notifyDataSetChanged();
	}
}
