/*
 * Lists product search results in tjcycp_item rows, with a checkbox that reflects membership in
 * checkedCycp. The screen edits that list, and the boxes change only when getView runs again after
 * the adapter is refreshed.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.TjcycpInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加常用产品：查询到的产品，点行勾选（checkedCycp 由界面维护）
 */
public class Tjcycpgl_Adapter extends DataListAdapter<TjcycpInfo> {

	/**
	 * Checked products; membership is tested with List.contains, so it follows the item type's
	 * equals.
	 */
	public List<TjcycpInfo> checkedCycp = new ArrayList<TjcycpInfo>();

	public Tjcycpgl_Adapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tjcycp_item, parent, false);
		}
		// The checkbox is set on every bind, both ways, because a recycled row may still carry
		// another item's state.
		TjcycpInfo item = datalist.get(position);
		((CheckBox) convertView.findViewById(R.id.tjcy_item_cb)).setChecked(checkedCycp.contains(item));
		((TextView) convertView.findViewById(R.id.tjcy_item_tv_name)).setText(item.FName);
		((TextView) convertView.findViewById(R.id.tjcy_item_tv_bm)).setText(item.FFullName + "  " + item.FNumber);
		return convertView;
	}
}
