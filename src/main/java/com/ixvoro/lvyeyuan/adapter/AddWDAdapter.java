package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.WdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加网点列表：每行一个可勾选的网点；勾选的网点放在 checkedCycp，换页、查询后仍保留
 */
public class AddWDAdapter extends BaseAdapter {

	private Context context;
	public List<WdBean> datalist = new ArrayList<WdBean>();
	public List<WdBean> checkedCycp = new ArrayList<WdBean>();

	public AddWDAdapter(Context context) {
		this.context = context;
	}

	public void resetData(List<WdBean> list) {
		datalist = list == null ? new ArrayList<WdBean>() : new ArrayList<WdBean>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public WdBean getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
