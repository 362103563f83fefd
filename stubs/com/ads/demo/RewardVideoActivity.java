// Stand-in for the GroMore ads demo module's (com.ads.demo) RewardVideoActivity.
// There is no ad network: it tells the listener that no ad could be shown, then finishes.
package com.ads.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;

public class RewardVideoActivity extends Activity {
    private static GMRewardedAdListener sListener;
    private static RewardVideoActivity sInstance;

    public static void setGMRewardedAdListener(GMRewardedAdListener listener) {
        sListener = listener;
    }

    /** Closes the ad screen if it is open. */
    public static void finishSelf() {
        if (sInstance != null) sInstance.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("暂无广告");
        setContentView(tv);
        GMRewardedAdListener l = sListener;
        sListener = null;
        if (l != null) l.onRewardedAdShowFail(new AdError(AdError.ERROR_CODE_NO_AD, "no ad network"));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this) sInstance = null;
    }
}
