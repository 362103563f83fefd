package com.lf.view.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers. From Android 6.0 the window can draw under a transparent status bar, and
 * pages then push their content down by the bar height.
 */
public class QMUIStatusBarHelper {

    public static boolean supportTransclentStatusBar6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Lets the activity draw under a transparent status bar (when supportTransclentStatusBar6). */
    public static void translucent(Activity activity) {
        if (!supportTransclentStatusBar6()) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusbarHeight(Context context) {
        return QMUIDisplayHelper.getStatusBarHeight(context);
    }

    /** Dark mode: white status bar text and icons (for a dark bar). */
    public static void setStatusBarDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
