package com.lf.view.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenParameter {

    /** {width, height} of the display in px. */
    public static int[] getDisplayWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
