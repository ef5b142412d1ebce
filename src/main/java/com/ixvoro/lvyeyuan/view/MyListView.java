package com.ixvoro.lvyeyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView that expands to its full height so a ScrollView can scroll the whole page. */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parent's height spec is ignored. Integer.MAX_VALUE >> 2 is the largest size that fits in
	 * the 30 size bits of a MeasureSpec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large makes ListView measure every row instead of one screen.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
