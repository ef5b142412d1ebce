/*
 * Text field with a clear icon. A TextWatcher shows the icon only while there is text, and
 * onTouchEvent clears the text on a tap at the right edge.
 */
package com.ixvoro.lvyeyuan.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点它清空输入
 */
public class ClearEditText extends EditText {

	private final Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is 1.5 times the text size: a 32 px text size gives 32*3/2 = 48 px square.
		// Bounds must be set because setCompoundDrawables draws the drawable with the bounds as
		// given.
		clear.setBounds(0, 0, (int) getTextSize() * 3 / 2, (int) getTextSize() * 3 / 2);
		showClear(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClear(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClear(boolean show) {
		// Left, top and bottom drawables are set to null here, which replaces any set elsewhere.
		setCompoundDrawables(null, null, show ? clear : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap counts only on release, only while the icon is shown, and only inside the right
		// padding area, which includes the icon's width. Clearing fires the watcher, and the
		// watcher hides the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
