/*
 * Draws 27 index labels, A to Z then #, in equal cells stacked down the view, and maps a touch to
 * one of those cells. The owning screen records the first row of each letter group with
 * addIndexHead and must call setListView. A touch then scrolls that list to the first recorded row
 * whose header matches the touched label. Nothing happens before a list is set or when no header
 * matches.
 */
package com.ixvoro.lvyeyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/** A–Z index bar beside a ListView: touching a letter scrolls the list to the first row of that letter. */
public class SideIndexBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Row position → header letter, only for the first row of each letter group. */
	private final SparseArray<String> heads = new SparseArray<String>();
	private ListView listView;

	public SideIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * A repeated position replaces its earlier header, and removeIndexHead clears all of them.
	 */
	public void addIndexHead(int position, String head) {
		heads.put(position, head);
	}

	/** Returns the letter if the row at position starts a letter group, otherwise null. */
	public String getIndexHead(int position) {
		return heads.get(position);
	}

	public void removeIndexHead() {
		heads.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is twice the width of W plus padding. Height gives each label one line of font
		// spacing: for example, 16 px spacing gives 27 × 16 = 432 px before padding.
		int w = (int) (paint.measureText("W") * 2) + getPaddingLeft() + getPaddingRight();
		int h = (int) (paint.getFontSpacing() * LETTERS.length) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			float cy = getPaddingTop() + cellHeight * i + cellHeight / 2;
			// Subtracting half of ascent plus descent moves the baseline so that each glyph's
			// middle sits on the cell's middle.
			canvas.drawText(LETTERS[i], x, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(Color.LTGRAY);
			float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
			// Example: with no padding and a 540 px height, each cell is 20 px, so a touch at y =
			// 45 gives index 2, which is C. Indices outside the array are ignored.
			int index = (int) ((event.getY() - getPaddingTop()) / cellHeight);
			if (index >= 0 && index < LETTERS.length) {
				selectLetter(LETTERS[index]);
			}
			// Returning true keeps the later MOVE and UP events coming to this view, so dragging
			// along the bar keeps scrolling the list.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The highlight set on DOWN is cleared when the finger lifts or the gesture is
			// cancelled.
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Selects the first row of the letter's group; "#" matches any header that is not A–Z. */
	private void selectLetter(String letter) {
		if (listView == null) {
			return;
		}
		// SparseArray keeps its keys in ascending order, so the first match is the lowest row
		// position.
		for (int i = 0; i < heads.size(); i++) {
			String head = heads.valueAt(i).toUpperCase();
			boolean other = head.length() == 0 || head.charAt(0) < 'A' || head.charAt(0) > 'Z';
			// Headers are upper-cased, so matching ignores case. # takes the first header that is
			// empty or does not start with A–Z.
			if ("#".equals(letter) ? other : head.startsWith(letter)) {
				listView.setSelection(heads.keyAt(i));
				return;
			}
		}
	}
}
