/*
 * Binds contacts to contacts_item and shows the letter header only on the first row of each letter
 * group, which getPositionForSection finds. Rows with the same first letter must be adjacent, so
 * the list should be sorted by sortLetters before it reaches this adapter.
 */
package com.ixvoro.lvyeyuan.contacts;

import android.content.Context;
import android.view.View;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;

import java.util.List;

/**
 * 通讯录列表：每组首行显示首字母，行内为姓名、部门、手机号
 */
public class SortAdapter extends AAComAdapter<SortModle> {

	public SortAdapter(Context context, List<SortModle> list) {
		super(context, R.layout.contacts_item, list, false);
	}

	@Override
	public void convert(AAViewHolder holder, SortModle item) {
		// getSortLetters must be non-empty, since charAt(0) throws on an empty string and a null
		// value throws as well.
		int position = holder.getPosition();
		// 本组第一行才显示字母
		boolean first = position == getPositionForSection(item.getSortLetters().charAt(0));
		holder.getTV(R.id.tv_catalog).setVisibility(first ? View.VISIBLE : View.GONE);
		holder.setText(R.id.tv_catalog, item.getSortLetters());
		holder.setText(R.id.tv_name, item.FName);
		holder.setText(R.id.tv_dept, item.FDepartmentFullName);
		holder.setText(R.id.tv_phone, item.FMobilePhone);
	}

	/** 筛选后刷新列表 */
	public void updateListView(List<SortModle> list) {
		resetData(list);
	}

	/** 首字母为 section 的第一行，没有时为 -1 */
	public int getPositionForSection(char section) {
		// Scans from the top on each call, so binding a row costs time linear in the list length.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
