package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.TjcycpInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加常用产品：查询到的产品，点行勾选（checkedCycp 由界面维护）
 */
public class Tjcycpgl_Adapter extends BaseAdapter {

	private Context context;
	public List<TjcycpInfo> datalist = new ArrayList<TjcycpInfo>();
	public List<TjcycpInfo> checkedCycp = new ArrayList<TjcycpInfo>();

	public Tjcycpgl_Adapter(Context context) {
		this.context = context;
	}

	public void addItem(TjcycpInfo item) {
		datalist.add(item);
	}

	public void resetData(List<TjcycpInfo> list) {
		datalist = new ArrayList<TjcycpInfo>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public TjcycpInfo getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tjcycp_item, parent, false);
		}
		TjcycpInfo item = datalist.get(position);
		((CheckBox) convertView.findViewById(R.id.tjcy_item_cb)).setChecked(checkedCycp.contains(item));
		((TextView) convertView.findViewById(R.id.tjcy_item_tv_name)).setText(item.FName);
		((TextView) convertView.findViewById(R.id.tjcy_item_tv_bm)).setText(item.FFullName + "  " + item.FNumber);
		return convertView;
	}
}
