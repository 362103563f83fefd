/*
 * Sets up the paged request to the backend's /user/head endpoint, which lists the head images a
 * user can choose from. Paging and storing of the IconUrl items come from FenYeMapLoader2, and
 * getInstance lazily builds one shared loader on App.mContext.
 */
package com.my.m.user;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.m.R;

import java.io.File;

/**
 * Loads the heads a user can pick from (/user/head).
 */
public class HeadLoader extends FenYeMapLoader2<HeadLoader.IconUrl> {
    private static HeadLoader mInstance;

    public static HeadLoader getInstance() {
        if (mInstance == null) {
            mInstance = new HeadLoader(App.mContext);
        }
        return mInstance;
    }

    public HeadLoader(Context context) {
        super(context);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/user/head";
        // Shares the cookie file with the other backend loaders, so the head list is requested
        // within the logged-in session.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }

    /** One head; isSelected marks the one picked on screen. */
    public static class IconUrl {
        public String icon_url;
        /**
         * This is purely a screen state; nothing in this loader ever sets it.
         */
        public boolean isSelected;
    }
}
