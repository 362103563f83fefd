package com.lf.controler.tools.download.helper;

import java.util.HashMap;

/**
 * The request params of one list: two LoadParams with equal params name the same list.
 */
public class LoadParam {
    private final HashMap<String, String> mParams = new HashMap<>();

    public void addParams(String name, String value) {
        mParams.put(name, value);
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LoadParam && mParams.equals(((LoadParam) o).mParams);
    }

    @Override
    public int hashCode() {
        return mParams.hashCode();
    }
}
