/*
 * Inflates one row layout, tags the row view with its holder, and caches child views by id so a
 * recycled row does not repeat findViewById. get builds a new holder when convertView is null, or
 * recovers the holder tagged on a recycled view, and then records the row position. Every typed
 * getter goes through the one cached find.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.view.ZdyGridView;
import com.ixvoro.lvyeyuan.view.ZdyListView;

/**
 * AAComAdapter 的行缓存：按 id 查找行内控件
 */
public class AAViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private AAViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get recovers this holder. get casts the tag, so any convertView passed to
		// it must have been created by this constructor.
		convertView.setTag(this);
	}

	static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		AAViewHolder holder = convertView == null ? new AAViewHolder(context, parent, layoutId)
				: (AAViewHolder) convertView.getTag();
		// The position is set on every call because a reused holder still carries the previous
		// row's index.
		holder.position = position;
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V find(int id) {
		View view = views.get(id);
		// A null lookup result is also stored, so an id missing from the layout is looked up again
		// on each call and keeps returning null.
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		// This cast is unchecked, so asking for the wrong widget type fails with a
		// ClassCastException at the call site, not here.
		return (V) view;
	}

	public TextView getTV(int id) {
		return find(id);
	}

	public TextView getView(int id) {
		return find(id);
	}

	public EditText getET(int id) {
		return find(id);
	}

	public Button getBtn(int id) {
		return find(id);
	}

	public ImageView getImage(int id) {
		return find(id);
	}

	public LinearLayout getLine(int id) {
		return find(id);
	}

	public View getRela(int id) {
		return find(id);
	}

	public ZdyListView getzdyLV(int id) {
		return find(id);
	}

	public ZdyGridView getzdyGV(int id) {
		return find(id);
	}

	public void setText(int id, String text) {
		getTV(id).setText(text);
	}
}
