package com.ixvoro.lvyeyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that expands to its full height, for use inside a ScrollView or a list row. */
public class ZdyGridView extends GridView {

	public ZdyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parent's height spec is ignored. Integer.MAX_VALUE >> 2 is the largest size the 30 size
	 * bits of a MeasureSpec can carry.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large makes GridView measure every row instead of one screen.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
