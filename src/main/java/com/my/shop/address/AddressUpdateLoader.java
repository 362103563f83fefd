/*
 * Sends one address change per call to the server's /userAddress endpoint as a POST, and turns the
 * JSON reply into a short result string. The four public actions all go through send. send
 * flattens every Address field into a params map and hands it to the NetLoader base.
 * initDownloadTask supplies the shared settings for every request: URL, cookie file, universal
 * params and app key.
 */
package com.my.shop.address;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Changes the user's addresses at /userAddress; the broadcast's "method" extra says which change
 * (add, update, delete, setDefault).
 */
public class AddressUpdateLoader extends NetLoader {
    private static AddressUpdateLoader mInstance;

    /**
     * Created on first use with the application context, so one instance serves every screen that
     * changes addresses.
     */
    public static AddressUpdateLoader getInstance() {
        if (mInstance == null) {
            mInstance = new AddressUpdateLoader(App.mContext);
        }
        return mInstance;
    }

    public AddressUpdateLoader(Context context) {
        super(context);
    }

    public void add(Address address) {
        send("add", address);
    }

    public void update(Address address) {
        send("update", address);
    }

    public void delete(Address address) {
        send("delete", address);
    }

    public void setDefault(Address address) {
        send("setDefault", address);
    }

    private void send(String method, Address a) {
        HashMap<String, String> params = new HashMap<>();
        // The server tells the four actions apart only by this value; the same set of address
        // fields is sent for each of them.
        params.put("method", method);
        // Concatenation turns the numeric id into its decimal text, so an id of 12 is sent as
        // "12".
        params.put("id", "" + a.id);
        params.put("user_id", a.user_id);
        params.put("name", a.name);
        params.put("phone", a.phone);
        params.put("province", a.province);
        params.put("city", a.city);
        params.put("area", a.area);
        params.put("detail_address", a.detail_address);
        loadWithParams(params);
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject object = new JSONObject(content);
            // Returns "OK" when status is "ok", otherwise whatever the server put in message.
            return "ok".equals(object.optString("status")) ? "OK" : object.optString("message");
        } catch (Exception e) {
            // A reply that is not JSON gives the exception text as the result instead of throwing.
            return e.toString();
        }
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.requestMethod = "POST";
        task.mUrl = getContext().getString(R.string.app_absolute_host) + "/userAddress";
        // This is the same cookie file path that OrderLoader.newTask uses, so address and order
        // requests share one session.
        task.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(getContext(), task);
        task.addParams("appKey", getContext().getString(R.string.app_key));
        return task;
    }
}
