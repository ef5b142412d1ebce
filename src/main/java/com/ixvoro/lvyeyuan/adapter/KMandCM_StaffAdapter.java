/*
 * Staff rows show the name with the department, and a checkbox that only reflects membership in
 * checkedList. The adapter sets no click handling on the box, so selection changes must come from
 * the caller, followed by a refresh.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员列表（常用人员、查询结果）：姓名、部门，选中的人打勾；点击行由界面增减 checkedList
 */
public class KMandCM_StaffAdapter extends AAComAdapter<StaffInfo> {

	/** 列表中的人员（与适配器数据为同一列表） */
	public List<StaffInfo> listData;
	/** 选中的人员 */
	public List<StaffInfo> checkedList = new ArrayList<StaffInfo>();

	public KMandCM_StaffAdapter(Context context, List<StaffInfo> list) {
		super(context, R.layout.km_staff_item, list, false);
		listData = list;
	}

	@Override
	public void convert(AAViewHolder holder, StaffInfo item) {
		holder.setText(R.id.tv_km_name, item.PersonName + "  " + item.FDepartmentFullName);
		((CheckBox) holder.getRela(R.id.cb_km)).setChecked(checkedList.contains(item));
	}
}
