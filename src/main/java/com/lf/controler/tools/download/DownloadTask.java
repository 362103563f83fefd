package com.lf.controler.tools.download;

public class DownloadTask {
    public String mUrl;
    public String mTag;
    public String mId;
    /** Request method and multipart body; null for a plain request. */
    public RequestParams requestParams;
}
