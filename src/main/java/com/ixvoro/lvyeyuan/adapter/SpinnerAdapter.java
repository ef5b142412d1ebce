/*
 * Renders each string in datalist as a plain TextView built in code, without a layout resource.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉框适配器：显示字符串列表
 */
public class SpinnerAdapter extends DataListAdapter<String> {

	public SpinnerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused by casting it, so every row here must be a TextView; the
		// padding of 16 is in pixels.
		TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
		tv.setPadding(16, 16, 16, 16);
		tv.setText(datalist.get(position));
		return tv;
	}
}
