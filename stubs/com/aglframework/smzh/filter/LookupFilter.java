// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) LookupFilter.
package com.aglframework.smzh.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.aglframework.smzh.IFilter;

/**
 * Colour lookup through a table image of 8x8 cells (the usual 512x512 LUT): blue picks the
 * cell, red and green the place in it. Intensity mixes the looked-up colour with the original.
 */
public class LookupFilter implements IFilter {
    private int[] table;
    private int tableWidth;
    private float intensity = 1f;

    public LookupFilter(Context context) {
    }

    public void setBitmap(Bitmap bitmap) {
        tableWidth = bitmap.getWidth();
        table = new int[tableWidth * bitmap.getHeight()];
        bitmap.getPixels(table, 0, tableWidth, 0, 0, tableWidth, bitmap.getHeight());
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public Frame draw(Frame frame) {
        if (table == null) return frame;
        Bitmap b = frame.bitmap;
        int w = b.getWidth(), h = b.getHeight(), cell = tableWidth / 8;
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], r = c >> 16 & 255, g = c >> 8 & 255, bl = c & 255, q = bl * 63 / 255;
            int t = table[((q / 8) * cell + g * (cell - 1) / 255) * tableWidth + (q % 8) * cell + r * (cell - 1) / 255];
            px[i] = c & 0xff000000 | mix(r, t >> 16 & 255) << 16 | mix(g, t >> 8 & 255) << 8 | mix(bl, t & 255);
        }
        frame.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return frame;
    }

    private int mix(int a, int b) {
        return Math.round(a + (b - a) * intensity);
    }
}
