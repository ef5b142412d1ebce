/*
 * Shows each WdBean's name with a checkbox image that reflects whether the bean is in checkedCycp.
 * The adapter never changes that list itself, so callers add or remove items and then refresh.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.WdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加网点列表：每行一个可勾选的网点；勾选的网点放在 checkedCycp，换页、查询后仍保留
 */
public class AddWDAdapter extends DataListAdapter<WdBean> {

	/**
	 * Membership is tested with contains, so it depends on WdBean equality. The list is separate
	 * from datalist, so reloading rows with resetData leaves the selection untouched.
	 */
	public List<WdBean> checkedCycp = new ArrayList<WdBean>();

	public AddWDAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.addwd_list_item, parent, false);
		}
		WdBean item = datalist.get(position);
		((TextView) convertView.findViewById(R.id.tv_addwd_name)).setText(item.FName);
		((ImageView) convertView.findViewById(R.id.iv_addwd_check))
				.setImageResource(checkedCycp.contains(item) ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		return convertView;
	}
}
