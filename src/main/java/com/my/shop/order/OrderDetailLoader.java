/*
 * Fetches one order's details with a GET to /order/orderDetail through the DetailLoader base,
 * keyed on order_sn. The request comes from OrderLoader.newTask, so it carries the same cookie
 * file, universal params and app key as the other order requests.
 */
package com.my.shop.order;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.DetailLoader;

/**
 * One order by its order_sn.
 */
public class OrderDetailLoader extends DetailLoader<Order> {
    private static OrderDetailLoader mInstance;

    /**
     * Created once with the application context.
     */
    public static OrderDetailLoader getInstance() {
        if (mInstance == null) {
            mInstance = new OrderDetailLoader(App.mContext);
        }
        return mInstance;
    }

    public OrderDetailLoader(Context context) {
        super(context);
    }

    @Override
    public String getMainKey() {
        return "order_sn";
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return OrderLoader.newTask(getContext(), "/order/orderDetail", "GET");
    }
}
