package com.lf.controler.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Connection state; listeners hear of every connectivity change.
 */
public class NetWorkManager {
    public static final int WIFI_DISCONNECTED = 0;
    public static final int WIFI_CONNECTED = 1;

    public interface IMobileDataListener {
        /** @param isMobile the active connection is mobile data */
        void onSwitch(boolean isMobile);
    }

    public interface IWifiListener {
        /** @param state WIFI_CONNECTED or WIFI_DISCONNECTED */
        void onStateChange(int state);
    }

    private static NetWorkManager mInstance;
    private final Context mContext;
    private final ArrayList<IMobileDataListener> mMobileListeners = new ArrayList<>();
    private final ArrayList<IWifiListener> mWifiListeners = new ArrayList<>();

    public static NetWorkManager getInstance(Context context) {
        if (mInstance == null) mInstance = new NetWorkManager(context.getApplicationContext());
        return mInstance;
    }

    @SuppressWarnings("deprecation")
    private NetWorkManager(Context context) {
        mContext = context;
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = activeNetwork();
                boolean connected = info != null && info.isConnected();
                boolean mobile = connected && info.getType() == ConnectivityManager.TYPE_MOBILE;
                boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
                for (IMobileDataListener l : new ArrayList<>(mMobileListeners)) l.onSwitch(mobile);
                for (IWifiListener l : new ArrayList<>(mWifiListeners)) l.onStateChange(wifi ? WIFI_CONNECTED : WIFI_DISCONNECTED);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public boolean isConnect() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public void addMobileDataListener(IMobileDataListener listener) {
        mMobileListeners.add(listener);
    }

    public void addWifiListener(IWifiListener listener) {
        mWifiListeners.add(listener);
    }
}
