// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) SmoothFilter.
package com.aglframework.smzh.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aglframework.smzh.IFilter;

/** Skin smoothing as a blur: shrinks the frame by up to 8 times at level 1 and scales it back up. */
public class SmoothFilter implements IFilter {
    private float level;

    public SmoothFilter(Context context) {
    }

    public void setSmoothLevel(float level) {
        this.level = level;
    }

    @Override
    public Frame draw(Frame frame) {
        Bitmap b = frame.bitmap;
        int k = 1 + Math.round(level * 7);
        if (k == 1) return frame;
        Bitmap small = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() / k), Math.max(1, b.getHeight() / k), true);
        Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(small, null, new Rect(0, 0, b.getWidth(), b.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.bitmap = out;
        return frame;
    }
}
