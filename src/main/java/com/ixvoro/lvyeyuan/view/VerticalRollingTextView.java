package com.ixvoro.lvyeyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** Marquee that rolls a DataSetAdapter's texts upward one at a time on a timer; a tap reports the shown index. */
public class VerticalRollingTextView extends View {

	/** Receives a tap on the view with the index of the text being shown. */
	public interface OnTextItemClickListener {
		void onTextItemClick(VerticalRollingTextView view, int index);
	}

	/** Time each text stays still before rolling to the next. */
	private static final long INTERVAL = 3000;
	/** Time the roll from one text to the next takes. */
	private static final long DURATION = 500;
	/**
	 * The redraw step while a roll runs, roughly 60 frames a second.
	 */
	private static final long FRAME = 16;

	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	/**
	 * Ticks run on the main thread, where invalidate() may be called.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DataSetAdapter<String> adapter;
	private OnTextItemClickListener listener;
	/**
	 * This can exceed the count after the list shrinks, so every read takes it modulo the count.
	 */
	private int currentIndex;
	/** Progress 0..1 of the roll from the current text to the next one. */
	private float offset;
	/** Uptime at which the running roll started, 0 while the text stands still. */
	private long rollStart;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With fewer than two texts there is nothing to roll, and the tick is not posted
			// again. run() must be called again once more data arrives.
			int count = getCount();
			if (count < 2) {
				rollStart = 0;
				offset = 0;
				invalidate();
				return;
			}
			long now = SystemClock.uptimeMillis();
			// The first frame of a roll records when the roll started.
			if (rollStart == 0) {
				rollStart = now;
			}
			// Progress comes from elapsed time, so a late frame catches up instead of slowing the
			// roll. Example: 250ms into a 500ms roll gives 0.5.
			offset = Math.min(1f, (now - rollStart) / (float) DURATION);
			if (offset >= 1f) {
				// The roll is done: the next text becomes current and stands still for INTERVAL.
				currentIndex = (currentIndex + 1) % count;
				offset = 0;
				rollStart = 0;
				handler.postDelayed(this, INTERVAL);
			} else {
				handler.postDelayed(this, FRAME);
			}
			invalidate();
		}
	};

	public VerticalRollingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, Color.DKGRAY);
	}

	VerticalRollingTextView(Context context, AttributeSet attrs, int textColor) {
		super(context, attrs);
		paint.setColor(textColor);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		setClickable(true);
	}

	public void setDataSetAdapter(DataSetAdapter<String> adapter) {
		this.adapter = adapter;
		// The measured size depends on the widest text and the tallest text, so the layout is
		// redone.
		requestLayout();
		invalidate();
	}

	public void setOnItemClickListener(OnTextItemClickListener listener) {
		this.listener = listener;
	}

	/** Jumps to the text at index without rolling. */
	public void mCurrentIndex(int index) {
		currentIndex = index;
		offset = 0;
		rollStart = 0;
		invalidate();
	}

	/** Starts (or restarts) rolling; calling it again while running only resets the timer. */
	public void run() {
		// Stopping first leaves at most one tick queued.
		stop();
		handler.postDelayed(tick, INTERVAL);
	}

	/** Stops rolling and leaves the current text in place. */
	public void stop() {
		handler.removeCallbacks(tick);
		offset = 0;
		rollStart = 0;
		invalidate();
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		int count = getCount();
		if (listener != null && count > 0) {
			// Taken modulo the count, because currentIndex may be out of range after the list
			// shrinks.
			listener.onTextItemClick(this, currentIndex % count);
			return true;
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		// No tick runs while the view is detached. Rolling resumes only if run() is called again.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		int maxLines = 1;
		// Every text is measured, so the size fits the widest line and the largest line count and
		// stays steady while rolling.
		for (int i = 0; i < getCount(); i++) {
			String[] lines = lines(i);
			maxLines = Math.max(maxLines, lines.length);
			for (String line : lines) {
				maxWidth = Math.max(maxWidth, paint.measureText(line));
			}
		}
		int w = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight();
		// Example: 20px font spacing and a text of 2 lines give 40px, plus padding.
		int h = (int) Math.ceil(paint.getFontSpacing() * maxLines) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		canvas.save();
		// The clip keeps the text sliding out at the top and the text sliding in at the bottom
		// inside the padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// Both texts move up together by offset × the content height. At 0.5 the current text is
		// half out of the top and the next text is half in.
		float top = getPaddingTop() - offset * contentHeight;
		drawItem(canvas, currentIndex % count, top, contentHeight);
		if (offset > 0) {
			drawItem(canvas, (currentIndex + 1) % count, top + contentHeight, contentHeight);
		}
		canvas.restore();
	}

	/** Draws one text's lines vertically centred in a box of the content height starting at top. */
	private void drawItem(Canvas canvas, int index, float top, int boxHeight) {
		String[] lines = lines(index);
		float lineHeight = paint.getFontSpacing();
		float y = top + (boxHeight - lineHeight * lines.length) / 2 - paint.ascent();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (String line : lines) {
			// Lines wider than the content area are cut with an ellipsis and never wrapped.
			CharSequence shown = TextUtils.ellipsize(line, paint, width, TextUtils.TruncateAt.END);
			canvas.drawText(shown, 0, shown.length(), getPaddingLeft(), y, paint);
			y += lineHeight;
		}
	}

	private String[] lines(int index) {
		String text = adapter.getText(index);
		// A null text is drawn as one empty line, and each "\n" starts a new line.
		return (text == null ? "" : text).split("\n");
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}
}
