/*
 * Fetches the article types from the app host's /article/type endpoint through the FenYeLoader
 * base, with the universal params and the app key on each request. One instance, created on first
 * use with App.mContext, serves every caller.
 */
package com.zw.zuji.article;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.m.R;

/**
 * The article types, shown as the tabs of the article page.
 */
public class TypeLoader extends FenYeLoader<Type> {
    private static TypeLoader mInstance;

    public static TypeLoader getInstance() {
        if (mInstance == null) {
            mInstance = new TypeLoader(App.mContext);
        }
        return mInstance;
    }

    public TypeLoader(Context context) {
        super(context);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // Unlike ArticleLoader, no method param is sent; the path alone selects the type list.
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/article/type";
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }
}
