package com.ixvoro.lvyeyuan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** Green-text variant of VerticalRollingTextView with its own click listener type. */
public class VerticalRollingGreenTextView extends VerticalRollingTextView {

	/** Receives a tap on the view with the index of the text being shown. */
	public interface OnGreenTextItemClickListener {
		void onGreenTextItemClick(VerticalRollingGreenTextView view, int index);
	}

	public VerticalRollingGreenTextView(Context context, AttributeSet attrs) {
		super(context, attrs, Color.GREEN);
	}

	/**
	 * Wraps the listener so callers receive this view as the green type. Passing null clears the
	 * listener.
	 */
	public void setOnItemClickListener(final OnGreenTextItemClickListener listener) {
		setOnItemClickListener(listener == null ? null : new OnTextItemClickListener() {
			@Override
			public void onTextItemClick(VerticalRollingTextView view, int index) {
				listener.onGreenTextItemClick(VerticalRollingGreenTextView.this, index);
			}
		});
	}
}
