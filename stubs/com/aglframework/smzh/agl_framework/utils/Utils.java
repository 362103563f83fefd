// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) Utils.
package com.aglframework.smzh.agl_framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aglframework.smzh.agl_framework.MyApplication;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
    /** Decodes an asset; null when it is missing. */
    public static Bitmap loadBitmapSync(String assetPath) {
        try (InputStream in = MyApplication.context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
