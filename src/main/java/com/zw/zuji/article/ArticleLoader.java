/*
 * Fetches paged article lists from the app host's /article endpoint through the FenYeMapLoader2
 * base, which keeps a list per LoadParam. One instance, created on first use with App.mContext,
 * serves every caller.
 */
package com.zw.zuji.article;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.m.R;

/**
 * The articles of one type, paged; the LoadParam carries "type".
 */
public class ArticleLoader extends FenYeMapLoader2<Article> {
    private static ArticleLoader mInstance;

    public static ArticleLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ArticleLoader(App.mContext);
        }
        return mInstance;
    }

    public ArticleLoader(Context context) {
        super(context);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // Every request goes to the absolute host plus /article with method=select, then the
        // universal params and the app key.
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/article";
        task.addMustParams("method");
        task.addParams("method", "select");
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }
}
