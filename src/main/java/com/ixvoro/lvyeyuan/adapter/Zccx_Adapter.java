/*
 * Binds plan query results to zccx_item. Each row is either a group header or a data row showing
 * name, target and completion.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.View;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.SearchEntity;

/**
 * 计划查询结果：Type 不为空的是分组标题行，其余为“名称 目标 完成”数据行
 */
public class Zccx_Adapter extends AAComAdapter<SearchEntity> {

	public Zccx_Adapter(Context context) {
		super(context, R.layout.zccx_item);
	}

	@Override
	public void convert(AAViewHolder holder, SearchEntity item) {
		// Any non-null Type, even an empty string, makes a header row.
		boolean head = item.Type != null;
		// Both views are toggled on every bind, so a recycled row does not keep the layout of the
		// other row kind.
		holder.getTV(R.id.tv_type).setVisibility(head ? View.VISIBLE : View.GONE);
		holder.getLine(R.id.line_value).setVisibility(head ? View.GONE : View.VISIBLE);
		if (head) {
			holder.setText(R.id.tv_type, item.Type);
		} else {
			holder.setText(R.id.tv_name, item.Name);
			holder.setText(R.id.tv_target, "目标：" + item.Target);
			holder.setText(R.id.tv_completion, "完成：" + item.Completion);
		}
	}
}
