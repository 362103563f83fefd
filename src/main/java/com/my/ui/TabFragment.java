package com.my.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;

import java.util.List;

/**
 * Pages in a ViewPager with a TabLayout (ids tabLayout and viewPager). The view is the "layout"
 * argument, ui_tab_fragment by default; subclasses may inflate their own with those ids.
 * setupViewPager may run before the view exists: the pages are shown once it does.
 */
public class TabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    public static class Page {
        public String title;
        public Fragment fragment;

        public Page(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    /** A page that implements this is told when it is shown. */
    public interface PageSelectedCallBack {
        void onSelected();
    }

    private List<Page> mPages;
    private boolean mShown;
    // Item ids of each setupViewPager differ, so new pages never reuse the fragments of older ones.
    private int mGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getArguments() == null ? R.layout.ui_tab_fragment : getArguments().getInt("layout", R.layout.ui_tab_fragment);
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPages != null && !mShown) show();
    }

    public void setupViewPager(List<Page> pages) {
        mPages = pages;
        mShown = false;
        if (getView() != null) show();
    }

    private void show() {
        mShown = true;
        final int generation = ++mGeneration;
        final ViewPager pager = getViewPager();
        pager.removeOnPageChangeListener(this);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position).fragment;
            }

            @Override
            public long getItemId(int position) {
                return generation * 1000L + position;
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mPages.get(position).title;
            }
        });
        pager.addOnPageChangeListener(this);
        getTabLayout().setupWithViewPager(pager);
        // Posted so the first page's fragment is in place when it is told it is shown.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration && mPages.size() > 0) onPageSelected(pager.getCurrentItem());
            }
        });
    }

    public Fragment getFragment(int i) {
        return mPages.get(i).fragment;
    }

    public TabLayout getTabLayout() {
        return getView().findViewById(R.id.tabLayout);
    }

    public ViewPager getViewPager() {
        return getView().findViewById(R.id.viewPager);
    }

    @Override
    public void onPageSelected(int index) {
        if (getFragment(index) instanceof PageSelectedCallBack) {
            ((PageSelectedCallBack) getFragment(index)).onSelected();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
