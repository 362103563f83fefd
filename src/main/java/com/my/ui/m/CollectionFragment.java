/*
 * Shows and toggles the collected state of a single item for a fragment that holds an icon.
 * setCollId must run first, because it builds the id "<moduleKey>_<key>" and the LoadParam that
 * isColl, refreshColl and resetColl all read. CollectionLoader supplies the state held by the
 * server. CollectionOperateLoader records local add and cancel actions. A receiver listens to both
 * loaders and repaints the icon's activated state. The receiver is registered in onActivityCreated
 * and unregistered in onDestroy.
 */
package com.my.ui.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.fragment.app.Fragment;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.tools.datacollect.DataCollect;
import com.my.app.R;
import com.my.m.collect.CollectionLoader;
import com.my.m.collect.CollectionOperateLoader;
import com.my.m.user.UserManager;

public class CollectionFragment extends Fragment {

    public static final String UNDERLINE = "_";
    private int mLayoutId = R.layout.base_layout_collection;
    private String mModuleKey;
    private String mSrcId;
    private LoadParam mCollLoadParam;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
            // A broadcast with a failed or missing status is ignored, so the icon keeps its last
            // state.
            if (!isSuccess) return;
            if (intent.getAction().equals(CollectionOperateLoader.getInstance().getAction())) {
                if (isColl()) {
                    // Passing false lets each child animation keep its own interpolator. The scale
                    // grows to 1.6 about the centre over 500 ms and plays back once in reverse,
                    // for 1000 ms in all. The fade from 0.2 to 1 starts at 500 ms. The pop plays
                    // only when the item ends up collected.
                    AnimationSet set = new AnimationSet(false);

                    float f = 1.6f;
                    ScaleAnimation scale = new ScaleAnimation(1.0f, f, 1.0f, f,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
                    scale.setDuration(500);
                    scale.setInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator);
                    scale.setRepeatCount(1);
                    scale.setRepeatMode(Animation.REVERSE);
                    set.addAnimation(scale);

                    Animation a = new AlphaAnimation(0.2f, 1.0f);
                    a.setDuration(500);
                    a.setStartOffset(500);
                    set.addAnimation(a);

                    getIcon().startAnimation(set);
                }
                refreshColl();

            } else if (intent.getAction().equals(CollectionLoader.getInstance().getAction())) {
                refreshColl();
            }
        }
    };

    public void setCollId(String moduleKey, String key) {

        this.mModuleKey = moduleKey;
        // With moduleKey "shop" and key "42", the id becomes "shop_42".
        mSrcId = new StringBuffer(this.mModuleKey).append(UNDERLINE).append(key).toString();
        mCollLoadParam = new LoadParam();
        mCollLoadParam.addParams("coll_id", mSrcId);

        // A server query is started only when this id has never been loaded and a user is logged
        // in. Otherwise the state already held by the loaders is painted at once.
        if (CollectionLoader.getInstance().getLoadingStatus(mCollLoadParam) == NetLoader.EnumLoadingStatus.UnLoad) {
            if (UserManager.getInstance().isLogin()) {
                CollectionLoader.getInstance().loadResource(mCollLoadParam);
            }
        } else {
            refreshColl();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(mLayoutId, null);
        return v;
    }

    public View getIcon() {
        return getView().findViewById(R.id.collection_icon);
    }

    /**
     * This returns null here, so refreshColl skips the text branch. A subclass can return a view
     * to mirror the state.
     */
    public View getText() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter f = new IntentFilter();
        f.addAction(CollectionOperateLoader.getInstance().getAction());
        f.addAction(CollectionLoader.getInstance().getAction());
        getContext().registerReceiver(mReceiver, f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered. The catch keeps onDestroy from failing when onActivityCreated never ran.
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
    }

    private boolean isColl() {
        // A local add or cancel recorded by the operate loader is checked first. Otherwise the
        // item counts as collected when the server list for this coll_id is non-empty.
        if (CollectionOperateLoader.getInstance().isColl(mSrcId)) {
            return true;
        }
        return CollectionLoader.getInstance().get(mCollLoadParam).size() > 0;
    }

    private void refreshColl() {
        if (getIcon() != null) {
            getIcon().setActivated(isColl());
        }
        if (getText() != null) {
            getText().setActivated(isColl());
        }
    }

    public void resetColl(String name, String logo, String subTitle) {
        // The click is logged before the toggle. The icon changes only later, when the operate
        // loader's success broadcast arrives.
        DataCollect.getInstance(getContext()).addEvent(getContext(), "click_collect");
        if (!isColl()) {
            CollectionOperateLoader.getInstance().add(mSrcId, subTitle, logo, name, mModuleKey);
        } else {
            CollectionOperateLoader.getInstance().cancel(mSrcId);
            // After a cancel, the cached server result is dropped so that a stale non-empty list
            // cannot keep isColl true.
            CollectionLoader.getInstance().release(mCollLoadParam);
        }
    }


}
