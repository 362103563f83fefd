package com.my.photo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that can stop taking touches from its children, so an inner list scrolls
 * instead (setNeedScroll(false)).
 */
public class JudgeNestedScrollView extends NestedScrollView {
    private boolean mNeedScroll = true;

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mNeedScroll && super.onInterceptTouchEvent(ev);
    }

    public void setNeedScroll(boolean needScroll) {
        mNeedScroll = needScroll;
    }
}
