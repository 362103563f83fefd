package com.lf.controler.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap scaleWithWH(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes bitmap to path as a JPEG of at most maxKb: the quality drops first, then the size.
     */
    public static void scaleToSize(Bitmap bitmap, int maxKb, String path) {
        Bitmap b = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        while (true) {
            out.reset();
            b.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxKb * 1024 || b.getWidth() < 2 || b.getHeight() < 2) break;
            if (quality > 30) {
                quality -= 10;
            } else {
                Bitmap s = scaleWithWH(b, b.getWidth() * 4 / 5, b.getHeight() * 4 / 5);
                if (b != bitmap) b.recycle();
                b = s;
            }
        }
        if (b != bitmap) b.recycle();
        write(out.toByteArray(), path);
    }

    /** Writes bitmap to path as a full-quality JPEG. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        write(out.toByteArray(), path);
    }

    private static void write(byte[] data, String path) {
        try (FileOutputStream o = new FileOutputStream(FileUtils.createFile(path))) {
            o.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
