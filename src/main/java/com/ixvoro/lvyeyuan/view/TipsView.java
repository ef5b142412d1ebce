/*
 * Draws the fixed text 暂无数据 in grey, centred inside its padding. It measures itself as the text's
 * width by three lines of text height.
 */
package com.ixvoro.lvyeyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** Empty-list placeholder that draws a centred "暂无数据" hint; used as a ListView's empty view. */
public class TipsView extends View {

	private static final String TIPS = "暂无数据";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) paint.measureText(TIPS) + getPaddingLeft() + getPaddingRight();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The cast applies to the ceiling before the multiply. For example, ascent -15.2 and
		// descent 4.0 give ceil(19.2) = 20, so the height is 60 px plus padding.
		int h = (int) Math.ceil(fm.descent - fm.ascent) * 3 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Shifting by half of ascent plus descent puts the middle of the text, not its baseline,
		// on the centre of the box.
		canvas.drawText(TIPS, cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
