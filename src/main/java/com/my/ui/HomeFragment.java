/*
 * Hosts the home screen for the lifetime of the fragment. It registers a receiver for the user
 * login and register broadcasts, moves the scroll view below a translucent status bar, tags three
 * entry layouts with photo types and tracks scrolling. The scroll listener measures, once, how far
 * the page scrolls before the photo-size tab section reaches the banner's top. It then passes
 * setNeedScroll true or false to the JudgeNestedScrollView depending on whether the scroll
 * position has gone past that point.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.photo.Photo;
import com.my.photo.ui.JudgeNestedScrollView;
import com.my.photo.ui.PhotoSizeTabFragment;

public class HomeFragment extends Fragment {

    /**
     * -1 means not measured yet. It is set on the first scroll event, when layout has already
     * placed the views.
     */
    int mScrollHeight = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserManager.getInstance().getLoginAction());
        filter.addAction(UserManager.getInstance().getRegistAndLoginAction());
        filter.addAction(UserManager.getInstance().getRegistAction());
        // Paired with unregisterReceiver in onDestroy.
        getContext().registerReceiver(mBroadcastReceiver, filter);
        // With a translucent status bar the content would start underneath it, so the scroll view
        // gets a top margin equal to the status bar height. The cast requires the scroll view's
        // parent to be a RelativeLayout.
        if (QMUIStatusBarHelper.supportTransclentStatusBar6()) {
            View view = getView().findViewById(R.id.home_scroll);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
            view.setLayoutParams(layoutParams);
        }
        // Each tag holds the photo type for its entry layout, for code that reads the tag later.
        getView().findViewById(R.id.home_layout_p1).setTag(Photo.PHOTO_1);
        getView().findViewById(R.id.home_layout_p2).setTag(Photo.PHOTO_2);
        getView().findViewById(R.id.home_layout_pjl).setTag(Photo.PHOTO_JL);
        JudgeNestedScrollView scrollView = getView().findViewById(R.id.home_scroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mScrollHeight == -1) {
                    View photoSizeView = ((PhotoSizeTabFragment) getChildFragmentManager().findFragmentById(R.id.home_fragment_photo_size)).getView();
                    View bannerView = getView().findViewById(R.id.h_layout_top);
                    // For example, a tab section top of 900 and a banner top of 100 give 799, so
                    // any scrollY of 800 or more then passes false to setNeedScroll.
                    mScrollHeight = photoSizeView.getTop() - bannerView.getTop() - 1;
                }
                if (scrollY > mScrollHeight) {
                    scrollView.setNeedScroll(false);
                } else {
                    scrollView.setNeedScroll(true);
                }
            }
        });
        // Posted so it runs after the pending layout pass, putting the page back at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_activity_home, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Receives the three UserManager actions registered in onActivityCreated, and result is true
     * only when the "message" extra equals "OK".
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean result = false;

            if ("OK".equals(intent.getStringExtra("message"))) {
                result = true;
            }
            String action = intent.getAction();
            if (action.equals(UserManager.getInstance(App.mContext).getLoginAction())) {

            } else if (action.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) {

            } else if (action.equals(UserManager.getInstance(App.mContext).getRegistAction())) {

            }
        }
    };
}
