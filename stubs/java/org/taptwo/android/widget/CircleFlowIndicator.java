// Stand-in for taptwo's org.taptwo.android.widget.CircleFlowIndicator (a library no registry serves).
// A row of dots under a ViewFlow, one per adapter item, the current one filled. ViewFlow.setFlowIndicator
// links the two; the dots follow every switch of the ViewFlow.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewFlow viewFlow;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub fixes the dot radius, spacing and colours in code and reads nothing from the
        // AttributeSet. The taptwo CircleFlowIndicator instead takes its radius and its active and
        // inactive colours and styles from XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 6 * density;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(0xFFFFFFFF);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x88888888);
    }

    /** Called by ViewFlow.setFlowIndicator. */
    void setViewFlow(ViewFlow flow) {
        this.viewFlow = flow;
        update();
    }

    /** Called by the linked ViewFlow whenever its adapter or current item changes. */
    void update() {
        int c = viewFlow != null && viewFlow.getAdapter() != null ? viewFlow.getAdapter().getCount() : 0;
        int pos = viewFlow != null ? viewFlow.getSelectedItemPosition() : 0;
        boolean sizeChanged = c != count;
        count = c;
        current = pos;
        if (sizeChanged) {
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = Math.round(count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int h = Math.round(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * spacing;
        int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (innerW - total) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? activePaint : inactivePaint);
            x += 2 * radius + spacing;
        }
    }
}
