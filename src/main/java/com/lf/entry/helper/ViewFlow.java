/*
 * A ViewPager that shows the views of a plain Adapter by wrapping it in a PagerAdapter, and can
 * move forward on a timer. startAutoFlow posts a runnable that advances one page, wrapping from
 * the last page to the first, and reposts itself every mFlowTime ms until the view is detached.
 * Page changes and new adapters make the attached CircleFlowIndicator redraw.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager over the views of an Adapter that can turn to the next page by itself (after the last
 * it starts again), with a CircleFlowIndicator showing the page.
 */
public class ViewFlow extends ViewPager {
    private CircleFlowIndicator mIndicator;
    private long mFlowTime = 3000;

    private final Runnable mFlow = new Runnable() {
        @Override
        public void run() {
            PagerAdapter a = getAdapter();
            // With 3 pages, page 2 advances to (2+1)%3 = 0. The count check keeps an empty pager
            // from taking a modulo by zero.
            if (a != null && a.getCount() > 0) setCurrentItem((getCurrentItem() + 1) % a.getCount());
            // The runnable is reposted even when there are no pages, so the loop runs until
            // detaching removes it.
            postDelayed(this, mFlowTime);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) mIndicator.invalidate();
            }
        });
    }

    public void setAdapter(final Adapter adapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // No recycled view is passed to getView, and the returned view itself serves as
                // the page key that isViewFromObject compares.
                View v = adapter.getView(position, null, container);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (mIndicator != null) mIndicator.requestLayout();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
    }

    /** Turns a page every setAutoFlowTime ms (3000 by default) while the view is shown. */
    public void startAutoFlow() {
        // Removing the pending runnable first stops repeated calls from stacking several loops.
        removeCallbacks(mFlow);
        postDelayed(mFlow, mFlowTime);
    }

    public void setAutoFlowTime(long time) {
        // The new delay applies from the next repost onward.
        mFlowTime = time;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFlow);
        super.onDetachedFromWindow();
    }
}
