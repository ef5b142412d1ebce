package com.ixvoro.lvyeyuan.view;

import java.util.List;

/** Data source for the vertical rolling text views: wraps a list and turns each item into its line of text. */
public abstract class DataSetAdapter<T> {

	// The list is kept by reference, so later changes to it show up on the next roll.
	private final List<T> list;

	public DataSetAdapter(List<T> list) {
		this.list = list;
	}

	/** Returns the text displayed for item. */
	protected abstract String text(T item);

	/**
	 * A null list counts as empty, so the views show nothing instead of failing.
	 */
	int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * position must be below getCount().
	 */
	String getText(int position) {
		return text(list.get(position));
	}
}
