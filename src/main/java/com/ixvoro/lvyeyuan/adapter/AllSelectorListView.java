/*
 * A multi-select retailer list whose rows show the name and farmer count, with a checkbox bound to
 * membership in xzList. Toggling a box edits xzList and pushes a copy of it to the listener.
 * resetXZData replaces the whole selection and notifies the listener only when the new list
 * differs by equals.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.RetailerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多选的零售商列表（群发短信选择零售商）：每行一个勾选框，已选的变化时通知 onXZClickListener
 */
public class AllSelectorListView extends DataListAdapter<RetailerInfo> {

	public interface onXZClickListener {
		void onData(List<RetailerInfo> selList);
	}

	private ArrayList<RetailerInfo> xzList = new ArrayList<RetailerInfo>();
	private onXZClickListener listener;

	public AllSelectorListView(Context context) {
		super(context);
	}

	public void setOnXZClickListener(onXZClickListener listener) {
		this.listener = listener;
	}

	public ArrayList<RetailerInfo> getList() {
		// Returns a copy, so changing the result does not change the rows shown.
		return new ArrayList<RetailerInfo>(datalist);
	}

	/** 设置已选的零售商（全选、取消全选、清空） */
	public void resetXZData(ArrayList<RetailerInfo> list) {
		// The comparison runs before the copy replaces xzList. List.equals is order-sensitive, so
		// the same retailers in a different order still count as a change and fire the listener.
		boolean changed = !xzList.equals(list);
		xzList = new ArrayList<RetailerInfo>(list);
		notifyDataSetChanged();
		if (changed) {
			onXZChanged();
		}
	}

	private void onXZChanged() {
		if (listener != null) {
			listener.onData(new ArrayList<RetailerInfo>(xzList));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.allselector_list_item, parent, false);
		}
		final RetailerInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.Name);
		((TextView) convertView.findViewById(R.id.tv_count)).setText("大农户" + item.Farmer_AllCount + "人");
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_check);
		// The old listener is cleared first so that setChecked on a recycled row does not fire it
		// and add or remove the previous row's item.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(xzList.contains(item));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					xzList.add(item);
				} else {
					xzList.remove(item);
				}
				onXZChanged();
			}
		});
		return convertView;
	}
}
