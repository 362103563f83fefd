/*
 * Draws a centred row of dots, one per adapter item of a ViewFlow, with the current page opaque
 * white and the others half transparent. ViewFlow invalidates it when the page changes and
 * requests a new layout when its adapter is set.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page of a ViewFlow, the current one filled. */
public class CircleFlowIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewFlow mViewFlow;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 3dp dot radius, converted to pixels with the screen density.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewFlow(ViewFlow viewFlow) {
        mViewFlow = viewFlow;
        requestLayout();
        invalidate();
    }

    private int count() {
        return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots of 2r with 2r between them.
        int w = (int) (Math.max(count() * 4 - 2, 0) * mRadius) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        // This x is the first dot's centre: the left edge of the centred row plus one radius. Each
        // following dot is drawn 4r further right.
        float x = (getWidth() - (n * 4 - 2) * mRadius) / 2 + mRadius;
        int cur = mViewFlow == null ? 0 : mViewFlow.getCurrentItem();
        for (int i = 0; i < n; i++) {
            mPaint.setColor(i == cur ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x + i * 4 * mRadius, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
