// Stand-in for hankkin's com.hankkin.library.RefreshSwipeMenuListView (a library no registry serves):
// a ListView with pull-to-refresh and pull-up-to-load-more. It is a plain ListView for everything the
// app does with it (setAdapter, header views, empty view, item clicks). Like the library's refresh
// header, it holds one empty header row of its own, so the first item is at position 1. A downward
// drag started and ended with the list at its top calls OnRefreshListener.onRefresh(); an upward drag
// ending with the list at its bottom calls onLoadMore() (a list short enough to fit is at both). Which
// of the two are on is set by setListViewMode: 1 = refresh only, 2 = load more only, 3 = both (the
// default). While a refresh or a load is running a one-line status ("正在刷新..." / "正在加载...") is
// drawn over the list's top or bottom edge; complete() ends it. The swipe menu of the original is not
// used by the app and not here.
package com.hankkin.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class RefreshSwipeMenuListView extends ListView {

    /** Called when the user pulls the list to refresh it or to load its next page. */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;
    private static final int MODE_BOTH = 3;

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private OnRefreshListener listener;
    private int mode = MODE_BOTH;
    private int state = STATE_IDLE;

    private final float pullDistance;
    private final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint statusBackground = new Paint();

    private float downY;
    private boolean downAtTop;
    private boolean tracking;

    public RefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        pullDistance = 48 * density;
        statusPaint.setColor(0xFF666666);
        statusPaint.setTextSize(14 * density);
        statusPaint.setTextAlign(Paint.Align.CENTER);
        statusBackground.setColor(0xEEF5F5F5);
        // The library's pull-to-refresh header row (empty here: the status line is drawn over the list).
        addHeaderView(new View(context), null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 1 = pull-to-refresh only, 2 = load-more only, 3 = both; other values turn both off. */
    public void setListViewMode(int mode) {
        this.mode = mode;
    }

    /** Ends the running refresh or load (hides its status line). */
    public void complete() {
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            invalidate();
        }
    }

    private boolean refreshOn() {
        return mode == MODE_REFRESH || mode == MODE_BOTH;
    }

    private boolean loadMoreOn() {
        return mode == MODE_LOAD_MORE || mode == MODE_BOTH;
    }

    private boolean atTop() {
        if (getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    private boolean atBottom() {
        int count = getCount();
        if (getChildCount() == 0 || count == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() >= count - 1 && last.getBottom() <= getHeight() - getListPaddingBottom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downAtTop = atTop();
            tracking = true;
        }
        // The list (and any row) handles the event first: scrolling, clicks, long clicks.
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP && tracking) {
            tracking = false;
            float dy = ev.getY() - downY;
            if (dy >= pullDistance && downAtTop && atTop()) {
                startRefresh();
            } else if (dy <= -pullDistance && atBottom()) {
                startLoadMore();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return handled;
    }

    private void startRefresh() {
        if (!refreshOn() || listener == null) {
            return;
        }
        state = STATE_REFRESHING;
        invalidate();
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (!loadMoreOn() || listener == null) {
            return;
        }
        state = STATE_LOADING;
        invalidate();
        listener.onLoadMore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (state == STATE_IDLE) {
            return;
        }
        String text = state == STATE_REFRESHING ? "正在刷新..." : "正在加载...";
        float lineHeight = statusPaint.getTextSize() * 2.2f;
        float top = state == STATE_REFRESHING ? 0 : getHeight() - lineHeight;
        canvas.drawRect(0, top, getWidth(), top + lineHeight, statusBackground);
        float baseline = top + lineHeight / 2 - (statusPaint.descent() + statusPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, statusPaint);
    }
}
