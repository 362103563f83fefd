// Stand-in for the GroMore ads demo module's (com.ads.demo.config) GMAdManagerHolder.
// There is no ad network: init only records that the ad manager was set up.
package com.ads.demo.config;

import android.content.Context;
import android.util.Log;

public class GMAdManagerHolder {
    private static boolean sInit;

    public static void init(Context context) {
        if (sInit) return;
        sInit = true;
        Log.d("GMAdManagerHolder", "init without an ad network for " + context.getPackageName());
    }
}
