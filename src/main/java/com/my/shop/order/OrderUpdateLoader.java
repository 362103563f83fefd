/*
 * Posts order changes to /order/updateOrder and caches, per order_sn, the Order that the server
 * returns. updateOrder and refund both go through send, which builds the params map. parse later
 * reads order_sn back out of obj[0] as that same params map to key the cache, so send must always
 * put order_sn into it. getOrder reads the cache.
 */
package com.my.shop.order;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Changes an order at the server ("method" update: a new status; refund: cancel with a reason)
 * and keeps the order it answers under its order_sn.
 */
public class OrderUpdateLoader extends NetLoader {
    private static OrderUpdateLoader mInstance;
    /**
     * Filled only by successful replies. A later success for the same order_sn replaces the entry.
     */
    private HashMap<String, Order> mOrders = new HashMap<>();

    public static OrderUpdateLoader getInstance() {
        if (mInstance == null) {
            mInstance = new OrderUpdateLoader(App.mContext);
        }
        return mInstance;
    }

    public OrderUpdateLoader(Context context) {
        super(context);
    }

    public void updateOrder(Order order, int status) {
        // The status number is sent as text; 4 becomes "4".
        send("update", order, "status", "" + status);
    }

    public void refund(Order order, String reason) {
        send("refund", order, "reason", reason);
    }

    private void send(String method, Order order, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("order_sn", order.getOrder_sn());
        // Only one extra field is added: status for update, reason for refund.
        params.put(key, value);
        loadWithParams(params);
    }

    /** The order as the last successful change of it left it, or null. */
    public Order getOrder(String order_sn) {
        return mOrders.get(order_sn);
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject object = new JSONObject(content);
            // A reply that is not ok returns the server's message and leaves the cache unchanged.
            if (!"ok".equals(object.optString("status"))) {
                return object.optString("message");
            }
            Order order = GsonUtil.getGson().fromJson(object.getJSONObject("data").toString(), Order.class);
            // The key is the order_sn that was sent, not one read from the reply.
            mOrders.put(((HashMap<String, String>) obj[0]).get("order_sn"), order);
            return "OK";
        } catch (Exception e) {
            // Bad JSON or a missing data object returns the exception text, and nothing is cached.
            return e.toString();
        }
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return OrderLoader.newTask(getContext(), "/order/updateOrder", "POST");
    }
}
