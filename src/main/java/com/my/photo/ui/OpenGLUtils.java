/*
 * Uploads an Android Bitmap into a new GL ES 2.0 texture, using the filter and wrap modes the
 * caller passes, and returns the texture id. It must run on a thread that has a current GL
 * context.
 */
package com.my.photo.ui;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class OpenGLUtils {

    /**
     * Uploads the bitmap into a new 2D texture on the current GL context and returns its id.
     */
    public static int createTexture(Bitmap bitmap, int minFilter, int magFilter, int wrapS, int wrapT) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        // Level 0 with border 0. The bitmap's own pixel format decides the texture's format and
        // type.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding means later GL_TEXTURE_2D calls cannot change this texture by accident. The
        // caller binds the returned id again before drawing with it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }
}
