// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) WhiteFilter.
package com.aglframework.smzh.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.aglframework.smzh.IFilter;

/** Whitening: lifts every colour towards white, by up to 30% at level 1. */
public class WhiteFilter implements IFilter {
    private float level;

    public WhiteFilter(Context context) {
    }

    public void setWhiteLevel(float level) {
        this.level = level;
    }

    @Override
    public Frame draw(Frame frame) {
        float a = level * 0.3f, s = 1 - a, o = 255 * a;
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                s, 0, 0, 0, o, 0, s, 0, 0, o, 0, 0, s, 0, o, 0, 0, 0, 1, 0})));
        Bitmap out = Bitmap.createBitmap(frame.bitmap.getWidth(), frame.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(frame.bitmap, 0, 0, p);
        frame.bitmap = out;
        return frame;
    }
}
