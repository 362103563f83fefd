/*
 * Sets up the paged request to the backend's /collection endpoint with method select. Paging and
 * storing of the CollectionBean items are left to FenYeMapLoader2, and getInstance lazily builds
 * one shared loader on App.mContext.
 */
package com.my.m.collect;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.m.R;

import java.io.File;

/**
 * The user's collections, paged. With the param "coll_id" it holds only the entries of that item.
 */
public class CollectionLoader extends FenYeMapLoader2<CollectionBean> {
    private static CollectionLoader mInstance;

    public static CollectionLoader getInstance() {
        if (mInstance == null) {
            mInstance = new CollectionLoader(App.mContext);
        }
        return mInstance;
    }

    public CollectionLoader(Context context) {
        super(context);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/collection";
        // The same cookie file under the app's files directory is used by the /user, /friend and
        // other backend loaders, so this request carries the logged-in session.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.addMustParams("method");
        // The method is fixed to select here, so callers only add filters such as coll_id through
        // the load params to narrow the list to one item.
        task.addParams("method", "select");
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }
}
