package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;

import com.lf.app.App;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Root of every loader: it owns the action its finished loads are announced under.
 */
public abstract class BaseLoader {
    Context mLoaderContext;

    public BaseLoader() {
        this(App.mContext);
    }

    public BaseLoader(Context context) {
        mLoaderContext = context;
    }

    protected abstract void load(Object... params);

    /** One action per loader class. */
    public String getAction() {
        return getClass().getName();
    }

    /**
     * Announces a finished load: "baseloader_status", "message" and each extra (Strings as String
     * extras). The broadcast stays inside this app.
     */
    public void sendBroadCast(Context context, boolean ok, String message, HashMap<String, Object> extras) {
        Intent intent = new Intent(getAction());
        intent.setPackage(context.getPackageName());
        intent.putExtra("baseloader_status", ok);
        intent.putExtra("message", message);
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                Object v = e.getValue();
                if (v instanceof String || !(v instanceof Serializable)) {
                    intent.putExtra(e.getKey(), v == null ? null : v.toString());
                } else {
                    intent.putExtra(e.getKey(), (Serializable) v);
                }
            }
        }
        context.sendBroadcast(intent);
    }
}
