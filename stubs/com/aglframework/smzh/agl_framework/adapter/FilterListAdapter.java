// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) FilterListAdapter: only its
// listener is used (FilterFragment builds its list itself).
package com.aglframework.smzh.agl_framework.adapter;

import com.aglframework.smzh.agl_framework.data.Filter;

public class FilterListAdapter {
    public interface FilterApplyListener {
        void onFilterApply(Filter filter);

        void onIntensityChange(int value);

        int hideFilterFragment();
    }
}
