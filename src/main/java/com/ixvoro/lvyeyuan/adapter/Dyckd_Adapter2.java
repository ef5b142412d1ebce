/*
 * A standalone adapter over a caller-supplied list of unsubmitted bills; each row shows the
 * customer, time and total with a checkbox. Checking a box adds that bill to the public
 * checkedList and unchecking removes it. When a row is bound again, its box is set from membership
 * in that list, so checked state survives scrolling and recycling.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 未提交的区片出库单：每行一个勾选框，勾选的单据在 checkedList 中（提交到K3）
 */
public class Dyckd_Adapter2 extends BaseAdapter {

	private Context context;
	public List<PrintCkdInfo> datalist2;
	public List<PrintCkdInfo> checkedList = new ArrayList<PrintCkdInfo>();

	public Dyckd_Adapter2(Context context, List<PrintCkdInfo> list) {
		this.context = context;
		// The given list is kept by reference, not copied, so the caller's own edits appear after
		// notifyDataSetChanged. A null list becomes an empty one.
		datalist2 = list == null ? new ArrayList<PrintCkdInfo>() : list;
	}

	@Override
	public int getCount() {
		return datalist2.size();
	}

	@Override
	public PrintCkdInfo getItem(int position) {
		return datalist2.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dyckd_item2, parent, false);
		}
		final PrintCkdInfo item = datalist2.get(position);
		((TextView) convertView.findViewById(R.id.dyckd_item_tv_kh)).setText(item.CustomerName);
		((TextView) convertView.findViewById(R.id.dyckd_item_tv_kdsj)).setText(item.AddDate);
		((TextView) convertView.findViewById(R.id.dyckd_item_tv_hj)).setText("合计：" + item.Amount);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.dyckd_item_cb);
		// setChecked does not call an OnClickListener, so only user taps change checkedList.
		cb.setOnClickListener(null);
		cb.setChecked(checkedList.contains(item));
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 勾选加入，取消勾选移出
				if (((CheckBox) v).isChecked()) {
					// Membership relies on PrintCkdInfo equality, so two equal bills share one
					// checked state.
					checkedList.add(item);
				} else {
					checkedList.remove(item);
				}
			}
		});
		return convertView;
	}
}
