package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框适配器：显示字符串列表
 */
public class SpinnerAdapter extends BaseAdapter {

	private Context context;
	public List<String> datalist = new ArrayList<String>();

	public SpinnerAdapter(Context context) {
		this.context = context;
	}

	public void resetData(List<String> list) {
		datalist = new ArrayList<String>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public String getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
		tv.setPadding(16, 16, 16, 16);
		tv.setText(datalist.get(position));
		return tv;
	}
}
