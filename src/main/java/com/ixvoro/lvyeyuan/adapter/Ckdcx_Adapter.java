/*
 * Fills one row per outbound bill with the bill number and date, the customer, the salesman with
 * department, the amounts and payment type, and a multiline product summary.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.CkInfo;
import com.ixvoro.lvyeyuan.message.PrintCkdProductInfo;

/**
 * 出库单查询结果：单号、日期、客户、业务员、金额和产品明细
 */
public class Ckdcx_Adapter extends AAComAdapter<CkInfo> {

	public Ckdcx_Adapter(Context context) {
		super(context, R.layout.ckdcx_item);
	}

	@Override
	public void convert(AAViewHolder holder, CkInfo item) {
		holder.setText(R.id.ckdcx_item_tv_dh, item.BillNo + "  " + item.Date);
		holder.setText(R.id.ckdcx_item_tv_kh, "客户：" + item.CustomerName);
		holder.setText(R.id.ckdcx_item_tv_ywy, "业务员：" + item.UserName + "（" + item.DeptName + "）");
		holder.setText(R.id.ckdcx_item_tv_je, "金额：" + item.Amount + "  已收：" + item.RecivedAmount + "  " + item.PayTypeName);
		// Products are joined one per line, with a newline only between entries, so two products
		// give two lines. An empty ProductList gives empty text, and a null one throws.
		StringBuilder cp = new StringBuilder();
		for (PrintCkdProductInfo p : item.ProductList) {
			if (cp.length() > 0) {
				cp.append("\n");
			}
			cp.append(p.ProductName).append("  数量：").append(p.Count).append("  赠品：").append(p.SendCount)
					.append("  金额：").append(p.Amount);
		}
		holder.setText(R.id.ckdcx_item_tv_cp, cp.toString());
	}
}
