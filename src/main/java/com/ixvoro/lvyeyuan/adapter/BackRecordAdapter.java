/*
 * Renders return records as a title, the initiator with a time, and a state. It keeps its own
 * handle on the list given to the base adapter so it can refill that list or append to it in
 * place.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.BRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 退回记录列表：审批模板、发起人、发起时间、状态
 */
public class BackRecordAdapter extends AAComAdapter<BRecordInfo> {

	/** 列表显示的数据（与适配器数据为同一列表） */
	public List<BRecordInfo> listData;

	public BackRecordAdapter(Context context) {
		this(context, new ArrayList<BRecordInfo>());
	}

	private BackRecordAdapter(Context context, List<BRecordInfo> list) {
		super(context, R.layout.sp_list_item, list, false);
		listData = list;
	}

	@Override
	public void convert(AAViewHolder holder, BRecordInfo item) {
		holder.setText(R.id.tv_sp_title, item.TempName);
		holder.setText(R.id.tv_sp_info, "发起人：" + item.FQRName + "  " + item.FQSJ);
		holder.setText(R.id.tv_sp_state, item.State);
	}

	@Override
	public void resetData(List<BRecordInfo> list) {
		// Clears and refills rather than reassigning, so listData stays the same object that was
		// passed to super. A null list makes addAll throw.
		listData.clear();
		listData.addAll(list);
		notifyDataSetChanged();
	}

	public void addAllItem(List<BRecordInfo> list) {
		listData.addAll(list);
		notifyDataSetChanged();
	}
}
