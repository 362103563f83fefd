/*
 * Posts a cut-out request to the backend's /segmentBody/segment endpoint and caches each answered
 * Photo by its request params. loadResource sends the param's map, and parse stores the data
 * object parsed as a Photo under a LoadParam rebuilt from that map. The caller then reads the
 * result with get, using its own LoadParam.
 */
package com.my.photo;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server to cut the person out of the uploaded picture named by "imageurl"; the answer is
 * a Photo whose imageurl is the cut-out, kept under the LoadParam it was asked with.
 */
public class PhotoEditLoader extends NetLoader {
    private static PhotoEditLoader mInstance;
    /**
     * Holds results of successful requests only, since a failure stores nothing. A repeated
     * request with equal params replaces the earlier Photo.
     */
    private HashMap<LoadParam, Photo> mPhotos = new HashMap<>();

    public static PhotoEditLoader getInstance() {
        if (mInstance == null) {
            mInstance = new PhotoEditLoader(App.mContext);
        }
        return mInstance;
    }

    public PhotoEditLoader(Context context) {
        super(context);
    }

    public void loadResource(LoadParam param) {
        loadWithParams(param.getParams());
    }

    public Photo get(LoadParam param) {
        return mPhotos.get(param);
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject object = new JSONObject(content);
            if (!"ok".equals(object.optString("status"))) {
                return object.optString("message");
            }
            // The cache key is a new LoadParam filled with the request map from obj[0]. get finds
            // the Photo only if the caller's LoadParam counts as equal to this key in a HashMap.
            LoadParam param = new LoadParam();
            param.getParams().putAll((HashMap<String, String>) obj[0]);
            mPhotos.put(param, GsonUtil.getGson().fromJson(object.getJSONObject("data").toString(), Photo.class));
            return "OK";
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.requestMethod = "POST";
        // Host, files directory and app key are read from getContext() here, while the other
        // loaders read them from App.mContext.
        task.mUrl = getContext().getString(R.string.app_absolute_host) + "/segmentBody/segment";
        task.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(getContext(), task);
        task.addParams("appKey", getContext().getString(R.string.app_key));
        return task;
    }
}
