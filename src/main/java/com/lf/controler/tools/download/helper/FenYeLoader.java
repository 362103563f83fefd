/*
 * Narrows the keyed paged loader to one list held under a LoadParam with no params, so get,
 * loadResource, refreshResource and getLoadingStatus need no argument and onDataRefresh drops the
 * LoadParam.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import java.util.ArrayList;

/**
 * A paged loader with a single list.
 */
public abstract class FenYeLoader<T> extends FenYeMapLoader2<T> {
    /**
     * LoadParams compare by their params, so every call here reaches the same list.
     */
    private final LoadParam mParam = new LoadParam();

    public FenYeLoader(Context context) {
        super(context);
    }

    public ArrayList<T> get() {
        return get(mParam);
    }

    public void loadResource() {
        loadResource(mParam);
    }

    public void refreshResource() {
        refreshResource(mParam);
    }

    @Override
    public EnumLoadingStatus getLoadingStatus() {
        return getLoadingStatus(mParam);
    }

    @Override
    protected void onDataRefresh(LoadParam loadParam, ArrayList<T> data, Object... params) {
        onDataRefresh(data, params);
    }

    protected void onDataRefresh(ArrayList<T> data, Object... datas) {
    }
}
