/*
 * Loads the user's order list page by page from /order/orderList through the FenYeMapLoader2 base,
 * keeping one list per LoadParam. Its static newTask builds the request for every order endpoint.
 * OrderDetailLoader and OrderUpdateLoader use it too, so all three share one host, cookie file,
 * universal params and app key.
 */
package com.my.shop.order;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.app.R;

import java.io.File;

/**
 * The user's orders, paged per LoadParam ("status": -1 for all, "order_type").
 */
public class OrderLoader extends FenYeMapLoader2<Order> {
    private static OrderLoader mInstance;

    /**
     * Created once with the application context. OrderListActivity calls release on it so that
     * each visit loads the orders again.
     */
    public static OrderLoader getInstance() {
        if (mInstance == null) {
            mInstance = new OrderLoader(App.mContext);
        }
        return mInstance;
    }

    public OrderLoader(Context context) {
        super(context);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return newTask(getContext(), "/order/orderList", "GET");
    }

    /** A request to the order server with the session cookie and the universal params. */
    static DownloadCheckTask newTask(Context context, String path, String method) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // GET for the list and detail reads, POST for OrderUpdateLoader's changes.
        task.requestMethod = method;
        task.mUrl = context.getString(R.string.app_absolute_host) + path;
        // The file sits in app-private storage; AddressUpdateLoader uses the same path.
        task.cookiePath = context.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(context, task);
        // Added after the universal params, on every order request.
        task.addParams("appKey", context.getString(R.string.app_key));
        return task;
    }
}
