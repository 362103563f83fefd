// Stand-in for the GroMore ads demo module's (com.ads.demo) App: holds the application context.
package com.ads.demo;

import android.content.Context;

public class App {
    private static Context sContext;

    public static void setAppContext(Context context) {
        sContext = context;
    }
}
