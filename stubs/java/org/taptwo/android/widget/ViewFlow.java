// Stand-in for taptwo's org.taptwo.android.widget.ViewFlow (a library no registry serves): a horizontal
// carousel. An AdapterView that shows one adapter view at a time, full size: the current item. Items go
// round (after the last comes the first; setSelection takes any int, wrapped into the adapter's range).
// A horizontal swipe shows the next (leftward) or previous (rightward) item; taps reach the shown view.
// startAutoFlowTimer() advances to the next item every timeSpan ms while the view is attached.
// The linked CircleFlowIndicator follows every change; an OnItemSelectedListener, if set, is told.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

    private Adapter adapter;
    private View currentView;
    private int current;
    private int sideBuffer = 2;
    private int timeSpan = 3000;
    private boolean autoFlow;
    private boolean attached;
    private CircleFlowIndicator indicator;

    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoFlowTick = new Runnable() {
        @Override
        public void run() {
            int count = adapter != null ? adapter.getCount() : 0;
            if (count > 1) {
                show(current + 1);
            }
            scheduleAutoFlow();
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- adapter and position ----

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        current = 0;
        dropCurrentView();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    /** Shows the item at position, wrapped into the adapter's range (e.g. 3000 with 3 items shows item 0). */
    @Override
    public void setSelection(int position) {
        show(position);
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    /** Index (within the adapter) of the item shown. */
    @Override
    public int getSelectedItemPosition() {
        return current;
    }

    /** How many views the original keeps built on each side of the shown one; kept, not needed here. */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        this.indicator = flowIndicator;
        if (flowIndicator != null) {
            flowIndicator.setViewFlow(this);
        }
    }

    /** Milliseconds each item stays before the auto-flow timer moves on. */
    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
        if (autoFlow) {
            scheduleAutoFlow();
        }
    }

    public void startAutoFlowTimer() {
        autoFlow = true;
        scheduleAutoFlow();
    }

    private void scheduleAutoFlow() {
        handler.removeCallbacks(autoFlowTick);
        if (autoFlow && attached) {
            handler.postDelayed(autoFlowTick, Math.max(100, timeSpan));
        }
    }

    private int wrap(int position) {
        int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 0) {
            return 0;
        }
        int p = position % count;
        return p < 0 ? p + count : p;
    }

    private void show(int position) {
        int next = wrap(position);
        boolean changed = next != current;
        current = next;
        if (changed) {
            dropCurrentView();
        }
        refresh();
        if (changed) {
            OnItemSelectedListener l = getOnItemSelectedListener();
            if (l != null && currentView != null) {
                l.onItemSelected(this, currentView, current, adapter.getItemId(current));
            }
        }
    }

    private void dropCurrentView() {
        if (currentView != null) {
            removeViewInLayout(currentView);
            currentView = null;
        }
    }

    /** (Re)builds the shown view from the adapter, reusing the view shown now. */
    private void refresh() {
        int count = adapter != null ? adapter.getCount() : 0;
        if (count == 0) {
            dropCurrentView();
            current = 0;
        } else {
            current = wrap(current);
            View v = adapter.getView(current, currentView, this);
            if (v != currentView) {
                dropCurrentView();
                if (v != null) {
                    if (v.getParent() instanceof ViewGroup) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    addViewInLayout(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
                    currentView = v;
                }
            }
        }
        if (indicator != null) {
            indicator.update();
        }
        requestLayout();
        invalidate();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This stub accepts any width mode. The taptwo ViewFlow's onMeasure throws an
        // IllegalStateException outside edit mode when the width spec is not EXACTLY.
        int childW = 0;
        int childH = 0;
        if (currentView != null) {
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            int cw = wMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                    : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                    wMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            int ch = hMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                    : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()),
                    hMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            currentView.measure(cw, ch);
            childW = currentView.getMeasuredWidth();
            childH = currentView.getMeasuredHeight();
        }
        int w = resolveSize(childW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(childH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentView != null) {
            int w = right - left - getPaddingLeft() - getPaddingRight();
            int h = bottom - top - getPaddingTop() - getPaddingBottom();
            if (currentView.getMeasuredWidth() != w || currentView.getMeasuredHeight() != h) {
                currentView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
            }
            currentView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleAutoFlow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(autoFlowTick);
        super.onDetachedFromWindow();
    }

    // ---- swipe ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return swiping;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                return true;
            // Here the item changes all at once when the finger lifts, and the view does not
            // follow the finger during the drag. The taptwo ViewFlow instead scrolls its views
            // with the finger and animates the snap to the next or previous one.
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (swiping || Math.abs(dx) > touchSlop) {
                    swiping = false;
                    if (dx < 0) {
                        show(current + 1);
                    } else if (dx > 0) {
                        show(current - 1);
                    }
                    // a swipe restarts the wait before the next automatic move
                    scheduleAutoFlow();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
            default:
                return true;
        }
    }
}
