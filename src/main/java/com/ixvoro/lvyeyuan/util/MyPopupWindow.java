/*
 * Abstract dropdown list shown under an anchor view. Subclasses bind each row in onView and
 * receive the tapped item in OnItemClickListener. setList and setLayout take effect at the next
 * showDown, which builds a fresh ListView and adapter from the current list and row layout on
 * every call.
 */
package com.ixvoro.lvyeyuan.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class MyPopupWindow<T> extends PopupWindow {

	private Context context;
	private List<T> list = new ArrayList<>();
	private ListView listView;
	private AAComAdapter<T> adapter;
	private int LayoutID;

	public MyPopupWindow(Context context) {
		super();
		this.context = context;
		this.LayoutID = R.layout.mypopupwindow_item;
	}

	public List<T> getList() {
		return list;
	}

	/**
	 * Copies the elements, so later changes to the caller's list have no effect. A null argument
	 * makes addAll throw, the exception is caught, and the list is left empty.
	 */
	public MyPopupWindow<T> setList(List<T> list) {
		try {
			this.list.clear();
			this.list.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public MyPopupWindow<T> setLayout(int layoutID) {
		this.LayoutID = layoutID;
		return this;
	}

	/**
	 * showAsDropDown
	 * 
	 * @param view
	 */
	public void showDown(View view) {

		/*
		 * 加载popupWindow的布局文件
		 */
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.mypopupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.lv_popwin_view);
		// Rows are bound through the adapter's convert callback, which forwards each item to the
		// subclass's onView.
		adapter = new AAComAdapter<T>(context, LayoutID) {

			@Override
			public void convert(AAViewHolder holder, T itemdata) {
				onView(holder, itemdata);
			}
		};
		listView.setAdapter(adapter);
		if (list != null) {
			adapter.resetData(list);
		} else {
			adapter.clearData();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The window is dismissed first, then the item at the tapped position is passed to
				// the subclass.
				dismiss();
				OnItemClickListener(adapter.getItem(position));
			}
		});

		setContentView(contentView);
		// The popup matches the anchor's width, and its height wraps the rows.
		setWidth(view.getWidth());
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		/**
		 * 设置动画
		 */
		setAnimationStyle(R.style.dialogWindowAnim);
		/**
		 * 设置背景
		 */
		setBackgroundDrawable(new BitmapDrawable());

		/**
		 * 获取控件在屏幕上的位置
		 */
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		/**
		 * 显示在指定控件的下方
		 */
		showAsDropDown(view);
	}

	protected abstract void onView(AAViewHolder helper, T T);

	protected abstract void OnItemClickListener(T T);

}
