// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) CombineFilter.
package com.aglframework.smzh;

import java.util.ArrayList;
import java.util.List;

/** Runs filters one after the other, each on the previous one's output. */
public class CombineFilter implements IFilter {
    private final List<IFilter> filters;

    private CombineFilter(List<IFilter> filters) {
        this.filters = filters;
    }

    /** Copies the list, so the caller may reuse it. */
    public static CombineFilter getCombineFilter(List<IFilter> filters) {
        return new CombineFilter(new ArrayList<>(filters));
    }

    @Override
    public Frame draw(Frame frame) {
        for (IFilter f : filters) frame = f.draw(frame);
        return frame;
    }
}
