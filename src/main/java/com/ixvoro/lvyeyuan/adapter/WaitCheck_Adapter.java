/*
 * Lists pending approval items in sp_list_item rows, with the same binding as SearchResultAdapter.
 * listData is the list handed to the superclass, so both update methods change it in place and
 * then call notifyDataSetChanged.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.WCheckInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 待审事项列表：审批模板、发起人、发起时间、状态
 */
public class WaitCheck_Adapter extends AAComAdapter<WCheckInfo> {

	/** 列表显示的数据（与适配器数据为同一列表） */
	public List<WCheckInfo> listData;

	public WaitCheck_Adapter(Context context) {
		this(context, new ArrayList<WCheckInfo>());
	}

	private WaitCheck_Adapter(Context context, List<WCheckInfo> list) {
		super(context, R.layout.sp_list_item, list, false);
		listData = list;
	}

	@Override
	public void convert(AAViewHolder holder, WCheckInfo item) {
		holder.setText(R.id.tv_sp_title, item.TempName);
		holder.setText(R.id.tv_sp_info, "发起人：" + item.FQRName + "  " + item.FQSJ);
		holder.setText(R.id.tv_sp_state, item.State);
	}

	@Override
	public void resetData(List<WCheckInfo> list) {
		// Clears before copying, so the old rows are dropped and the incoming list must not be
		// null.
		listData.clear();
		listData.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows without clearing, unlike resetData.
	 */
	public void addAllItem(List<WCheckInfo> list) {
		listData.addAll(list);
		notifyDataSetChanged();
	}
}
