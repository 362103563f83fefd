package com.lf.view.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Puts a font from the assets on every TextView under a view. Each font is read once.
 */
public class FontHelper {
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    public static void applyFont(Context context, View view, String asset) {
        Typeface font = sFonts.get(asset);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), asset);
            sFonts.put(asset, font);
        }
        apply(view, font);
    }

    private static void apply(View view, Typeface font) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Keeps the bold or italic style the view already has.
            tv.setTypeface(font, tv.getTypeface() == null ? Typeface.NORMAL : tv.getTypeface().getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), font);
            }
        }
    }
}
