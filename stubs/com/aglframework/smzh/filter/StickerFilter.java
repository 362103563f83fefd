// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) StickerFilter.
package com.aglframework.smzh.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aglframework.smzh.IFilter;

/** Draws the sticker at the top centre, a third of the frame wide. No sticker, no change. */
public class StickerFilter implements IFilter {
    private Bitmap sticker;

    public StickerFilter(Context context) {
    }

    public void setBitmap(Bitmap bitmap) {
        sticker = bitmap;
    }

    @Override
    public Frame draw(Frame frame) {
        if (sticker == null) return frame;
        Bitmap out = frame.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth() / 3, h = w * sticker.getHeight() / sticker.getWidth(), l = (out.getWidth() - w) / 2;
        new Canvas(out).drawBitmap(sticker, null, new Rect(l, h / 4, l + w, h / 4 + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.bitmap = out;
        return frame;
    }
}
