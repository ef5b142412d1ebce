/*
 * Shows setting menu names. It inflates xitong_setting_item only when no recycled row is given,
 * and a recycled row just has its text replaced.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;

/**
 * 系统设置的菜单：每行一个菜单名
 */
public class XiTongSetting_Adapter extends DataListAdapter<String> {

	public XiTongSetting_Adapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false takes its layout params without attaching the row; the
			// list attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.xitong_setting_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_xtsz_item)).setText(datalist.get(position));
		return convertView;
	}
}
