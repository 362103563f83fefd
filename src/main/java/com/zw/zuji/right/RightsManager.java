/*
 * Fetches a permission list from the server's /power/getPowerList endpoint through the paging
 * loader base class and keeps the parsed Right entries in memory. The permission checks then read
 * that list. A single shared instance is created lazily by getInstance, and release drops it so
 * the next call builds a new loader. getRight looks at the list entries first. If none grants the
 * type, it falls back on rules read from Config, a timestamp saved in SharedPreferences and an
 * allowlist of user ids.
 */
package com.zw.zuji.right;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.Result;
import com.my.m.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 静态变量构架权限表
 * 将权限表转为bean放到ram中
 *
 */
public class RightsManager extends FenYeLoader<Right> {
    /**
     * Created on the first getInstance call and set back to null by release.
     */
    private static RightsManager mInstance;
    //当前权限表登录账号id
    private String mCurUserId;
    public static RightsManager getInstance() {
        if (mInstance == null) {
            mInstance = new RightsManager(App.mContext);
        }
        return mInstance;
    }

    public RightsManager(Context context) {
        super(context);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // Builds the request in simple mode. The URL is the host string resource plus the endpoint
        // path, and cookies are kept in a "cookie" file under the app's files directory. The
        // universal parameters and the appKey are added to every request.
        DownloadCheckTask sDownloadTask = new DownloadCheckTask();
        sDownloadTask.mIsSimple = true;
        sDownloadTask.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/power/getPowerList";
        sDownloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        sDownloadTask.cookieStatus = 2;
        LoadUtils.addUniversalParam(App.mContext, sDownloadTask);
        sDownloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        return sDownloadTask;
    }

    /**
     * Delegates to the base loader; the new list arrives through onParse and onDataRefresh.
     */
    public void reloadRight() {
        refreshResource();
    }

    /**
     *
     * @param context
     * @param type
     * @return 是否拥有该权限
     */
    public static boolean getRight(Context context, String type) {
        // Before the first load the list is null, and the method returns false without trying the
        // free-version or allowlist rules.
        ArrayList<Right> rights = getInstance().get();
        if(rights == null) {
            return false;
        }
        // An entry grants the type if it matches with is_have 1, or if it is the vip type with
        // is_have 1. For example, the list [{type "10", is_have 1}] makes getRight(ctx, "50")
        // true.
        for(Right right : rights) {
            if(type.equals(right.type) &&  right.is_have == 1) {
                return true;
            }
            //每个权限满足vip权限的，是可以使用的
            if(key_vip.equals(right.type) &&  right.is_have == 1) {
                return true;
            }
        }
        // No entry granted the type. Outside a free version with no stored timestamp, only
        // allowlisted users pass. If isFree is false but getSyStatus is true, the result is true.
        if(!RightsManager.isFree(context) && !RightsManager.getSyStatus()) {
            if(RightsManager.isFreeUser(context)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Changes only the in-memory list and needs it to be loaded. Every entry of the type is
     * updated. Revoking a type that has no entry adds nothing.
     */
    public static void setRight(Context context, String type, boolean isHave) {
        ArrayList<Right> rights = getInstance().get();
        boolean isNoHaver = false;
        for(Right right : rights) {
            if(type.equals(right.type)) {
                if(isHave) {
                    right.is_have = 1;
                } else {
                    // getRight treats only 1 as granted, so 2 marks the entry as revoked.
                    right.is_have = 2;
                }
                isNoHaver = true;
            }
        }
        if(isNoHaver == false && isHave) {
            Right right = new Right();
            right.is_have = 1;
            right.type = type;
            rights.add(right);
        }
    }

    @Override
    protected void onDataRefresh(ArrayList<Right> userInfo, Object... datas) {
        super.onDataRefresh(userInfo, datas);

    }

    @Override
    protected Result<ArrayList<Right>> onParse(String jsonStr) {
        return super.onParse(jsonStr);
    }

    @Override
    public void release() {
        super.release();
        // Lets getInstance build a fresh loader after release.
        mInstance = null;
    }
    /**
     * An entry of this type with is_have 1 makes getRight return true for every type.
     */
    public static final String key_vip = "10";
    public static final String key_save_photo = "50";


    //是否是使用余下免费时间
    public static void setSY() {
        // Stores the current time in milliseconds under "shiyong" in the "right" preferences file.
        // commit writes it synchronously.
        SharedPreferences sp = App.mContext.getSharedPreferences("right", Context.MODE_PRIVATE);
        long sTime = System.currentTimeMillis();
        sp.edit().putLong("shiyong", sTime).commit();
    }


    /**
     * @return 获取使用余下免费时间
     */
    public static boolean getSyStatus() {
        SharedPreferences sp = App.mContext.getSharedPreferences("right", Context.MODE_PRIVATE);
        // Only checks that a value is stored. The time is never compared with now, so after setSY
        // this stays true.
        long status = sp.getLong("shiyong", 0);
        if(status != 0) {
            return true;
        }
        return false;
    }


    /**
     * 是否当前版本免费
     * @param context
     * @return
     */
    public static boolean isFree(Context context) {
                // The config "free" array holds objects with a channel "c" and a version "v", and
                // "all" matches anything in either field. For example, {"c":"all","v":"2.1"} makes
                // version 2.1 free on every channel.
                try {
                    String versionName = SoftwareData.getVersionName(context);
                    String channel = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData
                            .getString("UMENG_CHANNEL");
                    JSONArray array = Config.getConfig()
                            .getJSONArray("free");
                    for(int i=0; i<array.length(); ++i) {
                        JSONObject json = array.getJSONObject(i);
                        String channel1 = json.getString("c");
                        String version = json.getString("v");
                        //某个渠道打开免费版本
                        if(channel.equals(channel1) || "all".equals(channel1)) {
                            //某些版本号打开免费版本
                            if(versionName.equals(version) || "all".equals(version)) {
                                return true;
                            }
                        }
                    }
                    return false;
                } catch (Exception e) {

                }
        // Any exception, such as missing config or missing metadata, ends here, so an error counts
        // as free.
        return true;
    }

    /**
     * 是否免费用户
     * @param context
     * @return
     */
    public static boolean isFreeUser(Context context) {
        try {
            // Does a substring test on the "free_user" string. With "1001,1002", the user id "100"
            // also matches. A null user id throws inside contains, is caught, and gives false.
            String userids = Config.getConfig()
                    .getString("free_user", "")
                    ;
            if(userids.contains(RightsManager.getInstance().getCurUserId())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * isFreeUser reads this value. While it is null, isFreeUser returns false.
     */
    public void setCurUserId(String curUserId) {
        mCurUserId = curUserId;
    }

    public String getCurUserId() {
        return mCurUserId;
    }

}
