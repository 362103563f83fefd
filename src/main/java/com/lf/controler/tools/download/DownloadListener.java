package com.lf.controler.tools.download;

import java.io.InputStream;

public interface DownloadListener {
    void onDownloadStart(DownloadTask task);

    void onDownloadRefresh(DownloadTask task, int progress);

    void onDownloadPause(DownloadTask task);

    /** flag -3: done, stream holds the whole answer; -1: failed, stream is null. */
    void onDownloadOver(int flag, DownloadTask task, InputStream stream);
}
