package com.lf.controler.tools.download;

import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * A request with params: GET puts them in the query, POST in a form body.
 */
public class DownloadCheckTask extends DownloadTask {
    /** A simple task reports no progress while its answer is read. */
    public boolean mIsSimple;
    /** File holding the session cookie. */
    public String cookiePath;
    /** 1: send the cookie of cookiePath; 2: send it and keep what the server sets. */
    public int cookieStatus;
    public String requestMethod = "GET";
    final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
    private final HashSet<String> mMustParams = new HashSet<>();

    /** Adds a param; a must param that already has a value keeps it. */
    public void addParams(String name, String value) {
        if (!mMustParams.contains(name) || !mParams.containsKey(name)) mParams.put(name, value);
    }

    public void addMustParams(String name) {
        mMustParams.add(name);
    }
}
