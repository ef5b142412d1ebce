package com.ixvoro.lvyeyuan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** EditText that reports taps on its left or right compound drawable to an OnDrawableListener. */
public class ZdyEditText extends EditText {

	/** Receives taps on the left or right compound drawable. */
	public interface OnDrawableListener {
		void onDrawableLeftClick(View target);

		void onDrawableRightClick(View target);
	}

	private OnDrawableListener listener;

	public ZdyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawableClickListener(OnDrawableListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is checked, so the DOWN has already reached EditText.
		if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
			Drawable[] drawables = getCompoundDrawables();
			// getCompoundDrawables returns the drawables in the order left, top, right, bottom.
			Drawable left = drawables[0];
			Drawable right = drawables[2];
			float x = event.getX();
			// A tap on a drawable is consumed, so it neither moves the cursor nor opens the keyboard.
			if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
				listener.onDrawableRightClick(this);
				return true;
			}
			// The left zone runs from the view's left edge to the drawable's right edge.
			if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
				listener.onDrawableLeftClick(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
