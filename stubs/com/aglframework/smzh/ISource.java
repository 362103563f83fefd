// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) ISource.
package com.aglframework.smzh;

/** What an AGLView renders: it makes the first frame of each pass. */
public interface ISource {
    IFilter.Frame createFrame();

    void destroy();

    int getWidth();

    int getHeight();
}
