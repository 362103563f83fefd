// Stand-in for Tencent IM TUIKit's (com.tencent.qcloud.tim.uikit) ImageUtil.
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * Decodes a picture file, halving it while it is larger than maxWidth x maxHeight, and turns it
     * upright by its EXIF orientation. Null when it cannot be read.
     */
    public static Bitmap getBitmapFormPath(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / o.inSampleSize > maxWidth || o.outHeight / o.inSampleSize > maxHeight) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) return null;
        int degree;
        try {
            degree = new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            degree = 0;
        }
        if (degree == 0) return b;
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /** Writes the bitmap as a JPEG, making the folders it needs; returns the file's path. */
    public static String storeBitmap(File file, Bitmap bitmap) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
