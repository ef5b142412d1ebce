/*
 * Lists customer search results in tjcykh_item rows, with a checkbox that reflects membership in
 * checkedCycp. The screen edits that list, and the boxes redraw only when getView runs again after
 * a refresh.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.TjcykhInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加常用客户：查询到的客户，点行勾选（checkedCycp 由界面维护）
 */
public class Tjcykhgl_Adapter extends DataListAdapter<TjcykhInfo> {

	/**
	 * Checked customers; List.contains decides membership, so it follows the item type's equals.
	 */
	public List<TjcykhInfo> checkedCycp = new ArrayList<TjcykhInfo>();

	public Tjcykhgl_Adapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tjcykh_item, parent, false);
		}
		// The checkbox is set on every bind, checked or not, because a recycled row may hold
		// another item's state.
		TjcykhInfo item = datalist.get(position);
		((CheckBox) convertView.findViewById(R.id.tjcy_item_cb)).setChecked(checkedCycp.contains(item));
		((TextView) convertView.findViewById(R.id.tjcy_item_tv_name)).setText(item.FName);
		return convertView;
	}
}
