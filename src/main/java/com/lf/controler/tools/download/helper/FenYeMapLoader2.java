package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.os.SystemClock;

import com.lf.controler.tools.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged lists, one per LoadParam. Each load asks for the next page (the first is 1) with the page
 * index and size under getPageIndexNameOnWeb()/getPageCountNameOnWeb(); a page shorter than the
 * size is the bottom. Every finished load is announced with the LoadParam's params as extras.
 */
public abstract class FenYeMapLoader2<T> extends NetLoader {

    class Page {
        final LoadParam param;
        ArrayList<T> list = new ArrayList<>();
        int next = 1;
        boolean bottom;
        long time;
        EnumLoadingStatus status = EnumLoadingStatus.UnLoad;

        Page(LoadParam param) {
            this.param = param;
        }
    }

    private final HashMap<LoadParam, Page> mPages = new HashMap<>();
    private NetRefreshBean mRefreshTime;

    public FenYeMapLoader2(Context context) {
        super(context);
    }

    /** Held data older than this is loaded again from the first page. */
    public void setRefreshTime(NetRefreshBean refreshTime) {
        mRefreshTime = refreshTime;
    }

    protected int getPageSize() {
        return 20;
    }

    protected String getPageIndexNameOnWeb() {
        return "page";
    }

    protected String getPageCountNameOnWeb() {
        return "count";
    }

    private Page page(LoadParam p) {
        Page s = mPages.get(p);
        if (s == null) mPages.put(p, s = new Page(p));
        return s;
    }

    /** The list held for p (filled page after page); never null. */
    public ArrayList<T> get(LoadParam p) {
        return page(p).list;
    }

    public EnumLoadingStatus getLoadingStatus(LoadParam p) {
        Page s = mPages.get(p);
        return s == null ? EnumLoadingStatus.UnLoad : s.status;
    }

    public boolean isReachBottom(LoadParam p) {
        Page s = mPages.get(p);
        return s != null && s.bottom;
    }

    /**
     * Loads the next page (held data older than the refresh time loads again from the first page).
     * At the bottom nothing is requested and the held list is announced again.
     */
    public void loadResource(final LoadParam p) {
        Page s = page(p);
        if (s.status == EnumLoadingStatus.Loading) return;
        if (mRefreshTime != null && s.time > 0 && SystemClock.elapsedRealtime() - s.time > mRefreshTime.getMillis()) {
            s = restart(p);
        }
        if (isReachBottom(p)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    sendBroadCast(getContext(), true, "OK", new HashMap<String, Object>(p.getParams()));
                }
            });
            return;
        }
        start(s);
    }

    /** Loads again from the first page; the held list is kept until the answer replaces it. */
    public void refreshResource(LoadParam p) {
        start(restart(p));
    }

    private Page restart(LoadParam p) {
        Page s = new Page(p);
        Page old = mPages.get(p);
        if (old != null) s.list = old.list;
        mPages.put(p, s);
        return s;
    }

    private void start(Page s) {
        s.status = EnumLoadingStatus.Loading;
        HashMap<String, String> params = new HashMap<>(s.param.getParams());
        params.put(getPageIndexNameOnWeb(), String.valueOf(s.next));
        params.put(getPageCountNameOnWeb(), String.valueOf(getPageSize()));
        request(params, s);
    }

    @Override
    @SuppressWarnings("unchecked")
    void onAnswer(String content, HashMap<String, String> params, Object tag) {
        Page s = (Page) tag;
        // A released or refreshed list drops answers asked for before.
        if (s == null || mPages.get(s.param) != s) return;
        Result<ArrayList<T>> r;
        try {
            r = content == null ? null : onParse(content);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Result<>();
            r.mMessage = e.toString();
        }
        boolean ok = r != null && r.mIsSuccess && r.mBean != null;
        if (ok) {
            if (s.next == 1) s.list.clear();
            s.list.addAll(r.mBean);
            s.bottom = r.mBean.size() < getPageSize();
            s.next++;
            s.time = SystemClock.elapsedRealtime();
            s.status = EnumLoadingStatus.LoadSuccess;
            onDataRefresh(s.param, s.list);
        } else {
            s.status = EnumLoadingStatus.LoadFail;
        }
        String msg = ok ? "OK" : r == null ? failMessage() : r.mMessage != null ? r.mMessage : failMessage();
        sendBroadCast(getContext(), ok, msg, new HashMap<String, Object>(s.param.getParams()));
    }

    /** Called on the main thread after a page has been added to the list. */
    protected void onDataRefresh(LoadParam loadParam, ArrayList<T> data, Object... params) {
    }

    /** Reads {"status":"ok","data":[...]} through onParseBean; any other status fails with "message". */
    protected Result<ArrayList<T>> onParse(String content) {
        Result<ArrayList<T>> r = new Result<>();
        r.mBean = new ArrayList<>();
        try {
            JSONObject o = new JSONObject(content);
            if (!"ok".equals(o.optString("status", "ok"))) {
                r.mMessage = o.optString("message", o.optString("status"));
                return r;
            }
            JSONArray a = o.getJSONArray("data");
            for (int i = 0; i < a.length(); i++) {
                T bean = onParseBean(a.getJSONObject(i));
                if (bean != null) r.mBean.add(bean);
            }
            r.mIsSuccess = true;
        } catch (Exception e) {
            r.mMessage = e.toString();
        }
        return r;
    }

    public T onParseBean(JSONObject object) {
        return GsonUtil.getGson().fromJson(object.toString(), beanType());
    }

    @Override
    protected String parse(String content, Object... obj) {
        return "OK";
    }

    /** Forgets p's list (an answer still on its way is dropped). */
    public void release(LoadParam p) {
        mPages.remove(p);
    }

    public void release() {
        mPages.clear();
    }
}
