/*
 * Generic BaseAdapter that holds a list of items and leaves row binding to a subclass's convert.
 * getView obtains an AAViewHolder for the row layout, which may reuse the recycled view, then
 * calls convert with the item at that position. Every mutating method changes the list and calls
 * notifyDataSetChanged so the attached list redraws.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类在 convert 中按行布局填充数据
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

	protected Context context;
	private int layoutId;
	private List<T> datas;

	public AAComAdapter(Context context, int layoutId) {
		// Starts with an empty list owned by the adapter.
		this(context, layoutId, new ArrayList<T>(), false);
	}

	/**
	 * @param copy true 时保存 datas 的副本，false 时直接使用调用方的列表
	 */
	public AAComAdapter(Context context, int layoutId, List<T> datas, boolean copy) {
		this.context = context;
		this.layoutId = layoutId;
		// A null list becomes an empty one, so getCount and the add methods work from the start.
		if (datas == null) {
			this.datas = new ArrayList<T>();
		} else {
			// Without copy, the caller's list is shared: changes from either side show in both,
			// and outside changes need a notifyDataSetChanged.
			this.datas = copy ? new ArrayList<T>(datas) : datas;
		}
	}

	public abstract void convert(AAViewHolder holder, T item);

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	/** 带表头的列表：点击位置减去表头数 */
	public T getItem(ListView listView, int position) {
		// With one header, a click at position 3 maps to data index 2.
		return datas.get(position - listView.getHeaderViewsCount());
	}

	@Override
	public long getItemId(int position) {
		// The item id is just its position, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AAViewHolder holder = AAViewHolder.get(context, convertView, parent, layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public List<T> getList() {
		return datas;
	}

	public void resetData(List<T> list) {
		// Always copies, so later changes to the passed list do not reach the adapter, and any
		// list shared through the constructor stops being shared.
		datas = new ArrayList<T>(list);
		notifyDataSetChanged();
	}

	public void addData(T item) {
		datas.add(item);
		notifyDataSetChanged();
	}

	public void addData(List<T> list) {
		datas.addAll(list);
		notifyDataSetChanged();
	}

	public void removeData(int position) {
		datas.remove(position);
		notifyDataSetChanged();
	}

	public void clearData() {
		datas.clear();
		notifyDataSetChanged();
	}
}
