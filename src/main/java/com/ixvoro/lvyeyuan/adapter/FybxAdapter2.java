/*
 * A business-expense picker. It gives FybxCheckAdapter the record ID and a label of date and
 * expense type over the amount in yuan, and stores selections in ComConstants.YWFYXZZT.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.ExpensesBusinessInfo;
import com.ixvoro.lvyeyuan.util.ComConstants;

import java.util.List;

/**
 * 选择业务费用
 */
public class FybxAdapter2 extends FybxCheckAdapter<ExpensesBusinessInfo> {

	public FybxAdapter2(Context context, List<ExpensesBusinessInfo> list) {
		super(context, list, ComConstants.YWFYXZZT);
	}

	@Override
	String idOf(ExpensesBusinessInfo item) {
		return item.ID;
	}

	@Override
	String textOf(ExpensesBusinessInfo item) {
		return item.ExpensesDate + "  " + item.ExpensesType + "\n金额：" + item.FYJE + "元";
	}
}
