/*
 * Retailer rows show the name and shop, with a checkbox whose state comes from a static
 * position-to-boolean map. Constructing an adapter replaces that map with one holding false for
 * every row. getIsSelected exposes the map so the caller can flip entries and refresh.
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
import com.ixvoro.lvyeyuan.message.RetailerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可多选的零售商列表：勾选状态按行号放在静态的 isSelected 中（调用方点行时切换并写回）
 */
public class ListViewAllSelectAdapter extends BaseAdapter {

	/**
	 * The map is static, so every instance shares it: creating a second adapter resets the first
	 * one's selection. Entries are keyed by row index, not by retailer.
	 */
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private List<RetailerInfo> list;
	private Context context;

	public ListViewAllSelectAdapter(List<RetailerInfo> list, Context context) {
		this.list = list;
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_allselect_item, parent, false);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_allselect_item);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_allselect_item_name);
			holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_allselect_item_shop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RetailerInfo item = list.get(position);
		holder.tv_name.setText(item.Name);
		holder.tv_shop.setText(item.ShopName);
		// Boolean.TRUE.equals treats a missing key as unchecked, so rows added after construction
		// show as unselected instead of failing on unboxing.
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	/**
	 * cb is public, so code outside the package can reach a row's checkbox through the row's tag.
	 */
	public static class ViewHolder {
		public CheckBox cb;
		TextView tv_name;
		TextView tv_shop;
	}
}
