/*
 * Base class for the plant-protection lists. getView inflates zbzs_list_item and fills four text
 * views from the subclass getters, and it hides any view whose text is empty. Subclasses must
 * supply getTitle. State, content and time default to "", so those views stay hidden unless a
 * subclass overrides them.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;


/**
 * 植保知识各列表的适配器：datalist 为列表数据，每行显示标题、状态、内容、时间（空的不显示）
 */
public abstract class Zbzs_ListAdapter<T> extends DataListAdapter<T> {

	public Zbzs_ListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zbzs_list_item, parent, false);
		}
		T item = datalist.get(position);
		setText(convertView, R.id.zbzs_item_title, getTitle(item));
		setText(convertView, R.id.zbzs_item_state, getState(item));
		setText(convertView, R.id.zbzs_item_content, getContent(item));
		setText(convertView, R.id.zbzs_item_time, getTime(item));
		return convertView;
	}

	private void setText(View row, int id, String text) {
		TextView tv = (TextView) row.findViewById(id);
		tv.setText(text);
		// Visibility is set both ways on every bind, so a recycled row that had hidden a view
		// shows it again when the new item has text; null counts as empty.
		tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The only required override; a null or empty title hides the title view.
	 */
	protected abstract String getTitle(T item);

	protected String getState(T item) {
		return "";
	}

	protected String getContent(T item) {
		return "";
	}

	protected String getTime(T item) {
		return "";
	}

	/** null 显示为空 */
	protected static String str(String s) {
		return s == null ? "" : s;
	}
}
