/*
 * Submits a single-photo order as a POST to the host's /order/addOrder endpoint and keeps each
 * returned order under the caller's time_stamp. commitOrder fills a JSON product template from a
 * Photo and passes the order fields to loadWithParams. The request itself is built by
 * initDownloadTask, and parse turns the reply into an Order when status is "ok". getOrder reads
 * the stored order back with the same time_stamp, so it returns null until parse has handled that
 * commit. getInstance hands out one shared instance created on App.mContext.
 */
package com.my.shop.order;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.address.Address;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderCommitLoader extends NetLoader {
    /**
     * Successful commits keyed by the time_stamp sent with each request; a second commit reusing a
     * time_stamp replaces the earlier order.
     */
    private HashMap<String, Order> mCommitOrders = new HashMap<>();

    public OrderCommitLoader(Context context) {
        super(context);
    }

    private static OrderCommitLoader mInstance;

    /**
     * Creates the instance on the first call using the application context and returns that same
     * object afterwards.
     */
    public static OrderCommitLoader getInstance() {
        if (mInstance == null) {
            mInstance = new OrderCommitLoader(App.mContext);
        }
        return mInstance;
    }

    /**
     * A one-element JSON array whose @-placeholders commitOrder replaces; file_format stays fixed
     * at jpg.
     */
    public static final String PRODUCT = "[" +
            "{\"imageurl\": \"@imageurl\",\"sp_data\": {\"printing_size\":\"@printing_size\",\"pixel_size\":\"@pixel_size\",\"resolution\":\"@resolution\",\"file_size\":\"@file_size\",\"file_format\":\"jpg\"},\"quantity\":\"@quantity\",\"product_name\":\"@product_name\"}" +
            "]";

    /**
     * order_type is sent as its decimal string, so 1 becomes "1"; address_id is added only for a
     * non-null address.
     */
    public void commitOrder(Photo photo, Address address, String time_stamp, int quantity, int order_type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_type", "" + order_type);
        if (address != null)
            params.put("address_id", address.id + "");
        params.put("time_stamp", time_stamp);
        // replaceFirst reads its replacement as a replacement string, so '$' and '\' in a value
        // are treated specially. A null photo field throws. For example, quantity 2 gives
        // "quantity":"2".
        params.put("product", PRODUCT.replaceFirst("@imageurl", photo.finalUrl).replaceFirst("@printing_size", photo.printing_size).replaceFirst("@pixel_size", photo.pixel_size).replaceFirst("@resolution", photo.resolution).replaceFirst("@file_size", photo.file_size).replaceFirst("@quantity", quantity + "").replaceFirst("@product_name", photo.product_name));

        loadWithParams(new HashMap<String, String>(), params);
    }

    @Override
    public String parse(String s, Object... objects) {
        // Returns "OK" on success, the server's message when status is not "ok", and the exception
        // text when the body is not JSON or lacks a field; only the success path stores an order.
        try {
            JSONObject object = new JSONObject(s);
            if ("ok".equals(object.getString("status"))) {
                // objects[0] is read as the request's param map, since its time_stamp becomes the
                // key getOrder looks up.
                String time_stamp = ((HashMap<String, String>) objects[0]).get("time_stamp");
                String data = object.getString("data");

                Order order = new Gson().fromJson(data, Order.class);
                this.mCommitOrders.put(time_stamp, order);
                return "OK";
            }

            return object.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    @Override
    public com.lf.controler.tools.download.DownloadCheckTask initDownloadTask() {
        com.lf.controler.tools.download.DownloadCheckTask task = new com.lf.controler.tools.download.DownloadCheckTask();
        task.mIsSimple = true;
        task.requestMethod = "POST";
        // The endpoint is the app_absolute_host string resource followed by /order/addOrder.
        task.mUrl = getContext().getString(R.string.app_absolute_host) + "/order/addOrder";
        task.addMustParams("method");
        task.addParams("method", "add");
        // Cookies are kept in a file named cookie under the app's files directory.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }

    public Order getOrder(String time_stamp) {
        return mCommitOrders.get(time_stamp);
    }
}
