/*
 * A base class for hand-written adapters. It keeps rows in datalist and answers count, item and id
 * from that list, using the row index as the id.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据放在 datalist 的适配器：子类只写 getView
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

	protected Context context;
	public List<T> datalist = new ArrayList<T>();

	public DataListAdapter(Context context) {
		this.context = context;
	}

	/** 追加一行，由调用方 notifyDataSetChanged */
	public void addItem(T item) {
		datalist.add(item);
	}

	public void resetData(List<T> list) {
		// Copies the given list, so later changes by the caller do not affect the rows. A null
		// list yields an empty one.
		datalist = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public T getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
