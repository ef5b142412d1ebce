/*
 * Rendering and selection state are identical to the multi-select staff adapter; nothing here
 * limits the size of checkedList.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.StaffInfo;

import java.util.List;

/**
 * 单选人员列表（审批人、费用承担人）：界面保证 checkedList 至多一人
 */
public class KMandCM_StaffAdapterSingle extends KMandCM_StaffAdapter {

	public KMandCM_StaffAdapterSingle(Context context, List<StaffInfo> list) {
		super(context, list);
	}
}
