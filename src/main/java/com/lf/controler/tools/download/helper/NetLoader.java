package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.my.app.R;

import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * One request built by initDownloadTask plus the params given to loadWithParams. The HTTP runs off
 * the main thread; parse and the broadcast run on the main thread.
 */
public abstract class NetLoader extends BaseLoader {

    public enum EnumLoadingStatus {
        UnLoad, Loading, LoadSuccess, LoadFail
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private EnumLoadingStatus mStatus = EnumLoadingStatus.UnLoad;

    public NetLoader(Context context) {
        super(context);
    }

    public Context getContext() {
        return mLoaderContext;
    }

    protected abstract DownloadCheckTask initDownloadTask();

    /**
     * @param obj obj[0] is the HashMap of params the load was given
     * @return "OK" on success, else the failure message; null when the loader reports by itself
     */
    protected abstract String parse(String content, Object... obj);

    public EnumLoadingStatus getLoadingStatus() {
        return mStatus;
    }

    /** Merges the maps (null ones are skipped) into the request's params and loads. */
    public void loadWithParams(HashMap<String, String>... maps) {
        HashMap<String, String> params = new HashMap<>();
        if (maps != null) {
            for (HashMap<String, String> m : maps) {
                if (m != null) params.putAll(m);
            }
        }
        load(params);
    }

    /** Loads again; what is held is replaced when the answer comes. */
    public void refresh(HashMap<String, String>... maps) {
        loadWithParams(maps);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void load(Object... params) {
        mStatus = EnumLoadingStatus.Loading;
        request((HashMap<String, String>) params[0], null);
    }

    /** Runs the request off the main thread and hands the answer (null on failure) to onAnswer. */
    void request(final HashMap<String, String> params, final Object tag) {
        DownloadCheckTask task = initDownloadTask();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) task.addParams(e.getKey(), e.getValue());
        }
        DownloadCenter.getInstance(getContext()).start(task, new DownloadListener() {
            @Override
            public void onDownloadStart(DownloadTask t) {
            }

            @Override
            public void onDownloadRefresh(DownloadTask t, int progress) {
            }

            @Override
            public void onDownloadPause(DownloadTask t) {
            }

            @Override
            public void onDownloadOver(int flag, DownloadTask t, InputStream in) {
                String s = null;
                try {
                    if (flag == -3) s = StringUtil.from(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String content = s;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(content, params, tag);
                    }
                });
            }
        });
    }

    void onAnswer(String content, HashMap<String, String> params, Object tag) {
        String msg;
        try {
            msg = content == null ? failMessage() : parse(content, params);
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.toString();
        }
        if (msg == null) {
            mStatus = EnumLoadingStatus.LoadSuccess;
            return;
        }
        boolean ok = "OK".equals(msg);
        mStatus = ok ? EnumLoadingStatus.LoadSuccess : EnumLoadingStatus.LoadFail;
        sendBroadCast(getContext(), ok, msg, new HashMap<String, Object>(params));
    }

    String failMessage() {
        return getContext().getString(R.string.lf_core_load_fail);
    }

    /** The bean type a generic loader subclass names, e.g. Right for FenYeLoader&lt;Right&gt;. */
    Type beanType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (!(a instanceof TypeVariable)) return a;
            }
        }
        return Object.class;
    }
}
