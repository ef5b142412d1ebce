/*
 * A travel-log picker. It gives FybxCheckAdapter each log's ID and a two-line label, date and
 * place over work content, and stores selections in ComConstants.CCRZXZZT.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.ExpensesTravelInfo;
import com.ixvoro.lvyeyuan.util.ComConstants;

import java.util.List;

/**
 * 选择出差日志
 */
public class FybxAdapter1 extends FybxCheckAdapter<ExpensesTravelInfo> {

	public FybxAdapter1(Context context, List<ExpensesTravelInfo> list) {
		super(context, list, ComConstants.CCRZXZZT);
	}

	@Override
	String idOf(ExpensesTravelInfo item) {
		return item.ID;
	}

	@Override
	String textOf(ExpensesTravelInfo item) {
		return item.TravelDate + "  " + item.TravelPlace + "\n" + item.WorkInfo;
	}
}
