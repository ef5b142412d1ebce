/*
 * An other-expense picker. It gives FybxCheckAdapter the record ID and a label of date over the
 * expense description, and stores selections in ComConstants.RCFYXZZT.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.ExpensesRCInfo;
import com.ixvoro.lvyeyuan.util.ComConstants;

import java.util.List;

/**
 * 选择其他费用
 */
public class FybxAdapter3 extends FybxCheckAdapter<ExpensesRCInfo> {

	public FybxAdapter3(Context context, List<ExpensesRCInfo> list) {
		super(context, list, ComConstants.RCFYXZZT);
	}

	@Override
	String idOf(ExpensesRCInfo item) {
		return item.ID;
	}

	@Override
	String textOf(ExpensesRCInfo item) {
		return item.ExpensesDate + "\n" + item.FYSM;
	}
}
