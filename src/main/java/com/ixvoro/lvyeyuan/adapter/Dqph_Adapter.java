/*
 * Renders ranking rows: rank, name, and a single line with target, completion and completion rate.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.PlanSortItem;
import com.ixvoro.lvyeyuan.util.GsonUtil;

/**
 * 日目标达成排行：名次、名称、目标、完成、完成率
 */
public class Dqph_Adapter extends AAComAdapter<PlanSortItem> {

	public Dqph_Adapter(Context context) {
		super(context, R.layout.dqph_item);
	}

	/** sortList：排行行的 JSON 数组 */
	public void resetData(String sortList) {
		// Parses the JSON array into PlanSortItem objects with GsonUtil and passes the list to the
		// base resetData, chosen by the List overload.
		resetData(GsonUtil.GsonToList(sortList, PlanSortItem.class));
	}

	@Override
	public void convert(AAViewHolder holder, PlanSortItem item) {
		holder.setText(R.id.tv_sort, item.Sort);
		holder.setText(R.id.tv_name, item.Name);
		holder.setText(R.id.tv_value, "目标：" + item.Target + " 完成：" + item.Completion + " 完成率："
				+ item.Percent);
	}
}
