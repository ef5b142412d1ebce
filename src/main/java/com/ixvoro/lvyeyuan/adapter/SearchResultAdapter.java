/*
 * Shows approval query results as sp_list_item rows. The public constructor creates an empty list,
 * and the private one hands that same list to the superclass and keeps it in listData, so
 * resetData can refill it in place.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.SpQueryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批记录查询结果：审批模板、发起人、发起时间、状态
 */
public class SearchResultAdapter extends AAComAdapter<SpQueryInfo> {

	/** 列表显示的数据（与适配器数据为同一列表） */
	public List<SpQueryInfo> listData;

	public SearchResultAdapter(Context context) {
		this(context, new ArrayList<SpQueryInfo>());
	}

	private SearchResultAdapter(Context context, List<SpQueryInfo> list) {
		super(context, R.layout.sp_list_item, list, false);
		listData = list;
	}

	@Override
	public void convert(AAViewHolder holder, SpQueryInfo item) {
		holder.setText(R.id.tv_sp_title, item.TempName);
		// Any null FQRName or FQSJ shows as the text null, because string concatenation converts
		// it.
		holder.setText(R.id.tv_sp_info, "发起人：" + item.FQRName + "  " + item.FQSJ);
		holder.setText(R.id.tv_sp_state, item.State);
	}

	@Override
	public void resetData(List<SpQueryInfo> list) {
		listData.clear();
		listData.addAll(list);
		notifyDataSetChanged();
	}
}
