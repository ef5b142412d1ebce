/*
 * Shared row binding for the three expense pickers: subclasses supply an ID and a label. Each
 * checkbox click updates both the ID list and the typed checked list. Both lists are static fields
 * of ComConstants, so the selections outlive any one adapter instance.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.util.ComConstants;

import java.util.Iterator;
import java.util.List;

/**
 * 选择报销单的列表：每行一个勾选框。选中的 ID 记在 ComConstants.BXDID，选中的记录记在
 * 该类费用的 ComConstants 列表，新建审批界面据此判断报销单是否改动
 */
public abstract class FybxCheckAdapter<T> extends AAComAdapter<T> {

	/** 列表中的记录（与适配器数据为同一列表） */
	public List<T> listData;
	/** 选中的记录 */
	public List<T> checkedList;
	/** 选中记录的 ID */
	public List<String> ID = ComConstants.BXDID;

	@SuppressWarnings("unchecked")
	FybxCheckAdapter(Context context, List<T> list, List<Object> checked) {
		super(context, R.layout.fybx_item, list, false);
		listData = list;
		// The double cast changes only the static type; nothing checks that elements added
		// elsewhere to the same list are really T.
		checkedList = (List<T>) (List<?>) checked;
	}

	/** 记录的 ID */
	abstract String idOf(T item);

	/** 行显示的文字 */
	abstract String textOf(T item);

	@Override
	public void convert(AAViewHolder holder, final T item) {
		holder.setText(R.id.tv_fybx_row, textOf(item));
		final CheckBox cb = (CheckBox) holder.getRela(R.id.cb_fybx);
		// The box state comes from the ID list, not from checkedList, so the click handler must
		// keep the two lists in step.
		cb.setChecked(ID.contains(idOf(item)));
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = idOf(item);
				if (cb.isChecked()) {
					if (!ID.contains(id)) {
						ID.add(id);
						checkedList.add(item);
					}
				} else {
					ID.remove(id);
					for (Iterator<T> it = checkedList.iterator(); it.hasNext();) {
						// Removes every record carrying this ID, not just the first match.
						if (id.equals(idOf(it.next()))) {
							it.remove();
						}
					}
				}
			}
		});
	}
}
