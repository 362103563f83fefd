/*
 * Loads the address list in pages from the server's /userAddress endpoint and turns each JSON item
 * into an Address. It is shared across the app as a lazily created singleton. Its constructor
 * subscribes it to AddressUpdateLoader broadcasts so that successful changes trigger a reload, and
 * its own broadcast action is the one AddressFragment listens for.
 */
package com.my.shop.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.app.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddressLoader extends FenYeMapLoader2<Address> {
    private static AddressLoader mInstance;

    public static AddressLoader getInstance() {
        if (mInstance == null) {
            mInstance = new AddressLoader(App.mContext);
        }

        return mInstance;
    }

    /**
     * The receiver is registered on the application context, so it is not tied to any one screen.
     */
    public AddressLoader(Context context) {
        super(context.getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(AddressUpdateLoader.getInstance().getAction());
        context.getApplicationContext().registerReceiver(mReceiver, filter);
    }

    // 地址有改动时重新加载列表
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean is_success = intent.getBooleanExtra("baseloader_status", false);
            // Reloads with a fresh LoadParam after any successful update broadcast, except one
            // whose method extra is "userAddressGet".
            if (action.equals(AddressUpdateLoader.getInstance().getAction()) && is_success) {
                String method =  intent.getStringExtra("method");
                if (!"userAddressGet".equals(method))
                    refreshResource(new LoadParam());
            }
        }
    };

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/userAddress";
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        // Every request sends method=select, and the method parameter is marked as required.
        task.addMustParams("method");
        task.addParams("method", "select");

        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));

        return task;
    }

    @Override
    public Address onParseBean(JSONObject object) {
        Gson g = new Gson();
        return g.fromJson(object.toString(), Address.class);
    }

    @Override
    public void release(LoadParam loadParam) {

    }

    /**
     * Once any address has been loaded for the request, it reports the bottom, so only the first
     * page is fetched; an empty list leaves the decision to the superclass.
     */
    @Override
    public boolean isReachBottom(LoadParam loadParam) {
        if (get(loadParam).size() > 0) {
            return true;
        } else {
            return super.isReachBottom(loadParam);
        }
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    public String getAction() {
        return App.mContext.getPackageName() + ".address_load";
    }

    /**
     * Prefers the first address with receive_status 1, or else the first in the list; for example,
     * statuses 0, 1, 1 give the second. Returns null when nothing is loaded.
     */
    public Address getDefaultAddress() {
        ArrayList<Address> addresses = get(new LoadParam());
        if (addresses.size() == 0) {
            return null;
        }

        Address result = null;
        for (Address address : addresses) {
            if (address.getIs_default()) {
                result = address;
                break;
            }
        }

        if (result == null) {
            result = addresses.get(0);
        }

        return result;
    }
}
