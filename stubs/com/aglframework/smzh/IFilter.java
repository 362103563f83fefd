// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) IFilter.
// No OpenGL here: a frame carries its pixels as a Bitmap and filters work on it on the CPU.
package com.aglframework.smzh;

import android.graphics.Bitmap;

public interface IFilter {
    /** Draws the frame through this filter and returns the result (possibly the same frame). */
    Frame draw(Frame frame);

    class Frame {
        public int frameBuffer;
        public int textureId;
        public int textureWidth;
        public int textureHeight;
        /** The frame's pixels (the stand-in's texture); blank when made from a GL texture alone. */
        public Bitmap bitmap;

        public Frame(int frameBuffer, int textureId, int textureWidth, int textureHeight) {
            this.frameBuffer = frameBuffer;
            this.textureId = textureId;
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
        }
    }
}
