/*
 * Letter index strip. onDraw spreads the 27 entries of LETTERS evenly along the longer side and
 * colours the one at choose. onTouchEvent maps the finger position to an index, reports changes to
 * the listener and mirrors the letter in the optional textView. choose is shared by both methods
 * and is -1 while nothing is pressed.
 */
package com.ixvoro.lvyeyuan.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录旁的字母索引条：按住字母时回调 onTouchingLetterChanged，并在 textView 中放大显示该字母。
 * 字母沿较长的一边排列（竖条从上到下，横条从左到右）。
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListner {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListner listener;
	private TextView textView;
	/**
	 * Index into LETTERS of the highlighted letter; -1 means none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterListner(OnTouchingLetterChangedListner listener) {
		this.listener = listener;
	}

	private boolean horizontal() {
		return getWidth() > getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a vertical bar 540 px high gives cells of 20 px, with letter i centred at
		// 20i+10.
		float cell = (horizontal() ? getWidth() : getHeight()) / (float) LETTERS.length;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			float c = cell * i + cell / 2;
			float x = horizontal() ? c : getWidth() / 2f;
			float y = horizontal() ? getHeight() / 2f : c;
			// Subtracting half of ascent plus descent moves the baseline so that the glyph is
			// centred on the cell point.
			canvas.drawText(LETTERS[i], x, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pos = horizontal() ? event.getX() / getWidth() : event.getY() / getHeight();
		// Example: y 105 of 540 gives 105/540*27 ≈ 5.25, so index 5, "F". The cast truncates
		// toward zero, so a point slightly before the start, where pos is between -1/27 and 0,
		// still maps to index 0.
		int index = (int) (pos * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.LTGRAY);
			// Out-of-range indexes are ignored, and the callback fires only when the index
			// changes, not on every move.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		// Returning true keeps move and up events coming to this view.
		return true;
	}
}
