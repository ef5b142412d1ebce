/*
 * Lists items awaiting acknowledgement in sp_list_item rows, with the same binding as
 * WaitCheck_Adapter. listData is the superclass's list, so both update methods mutate it in place
 * and then notify.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.WKnowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 待知喻事项列表：审批模板、发起人、发起时间、状态
 */
public class WaitKnow_Adapter extends AAComAdapter<WKnowInfo> {

	/** 列表显示的数据（与适配器数据为同一列表） */
	public List<WKnowInfo> listData;

	public WaitKnow_Adapter(Context context) {
		this(context, new ArrayList<WKnowInfo>());
	}

	private WaitKnow_Adapter(Context context, List<WKnowInfo> list) {
		super(context, R.layout.sp_list_item, list, false);
		listData = list;
	}

	@Override
	public void convert(AAViewHolder holder, WKnowInfo item) {
		holder.setText(R.id.tv_sp_title, item.TempName);
		holder.setText(R.id.tv_sp_info, "发起人：" + item.FQRName + "  " + item.FQSJ);
		holder.setText(R.id.tv_sp_state, item.State);
	}

	@Override
	public void resetData(List<WKnowInfo> list) {
		// Clears before copying, so the previous rows are gone and the argument must not be null.
		listData.clear();
		listData.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Adds to the end and keeps the existing rows, unlike resetData.
	 */
	public void addAllItem(List<WKnowInfo> list) {
		listData.addAll(list);
		notifyDataSetChanged();
	}
}
