package com.my.m.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Holds the logged-in user and talks to the backend's /user for login and updates; a start is
 * logged out until autoLogin logs the kept user in again. Each result is announced with the
 * matching action and "baseloader_status".
 */
public class UserManager {
    private static UserManager mInstance;
    private final Context mContext;
    private final SharedPreferences mSp;
    private User mUser;
    private UserLoader mLoginLoader, mUpdateLoader;

    public static UserManager getInstance() {
        return getInstance(App.mContext);
    }

    public static synchronized UserManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private UserManager(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private void setUser(User user) {
        mUser = user;
        LoadUtils.setUserId(user == null ? null : user.getUser_id());
    }

    public String getLoginAction() {
        return mContext.getPackageName() + ".user.login";
    }

    public String getRegistAction() {
        return mContext.getPackageName() + ".user.regist";
    }

    public String getRegistAndLoginAction() {
        return mContext.getPackageName() + ".user.regist_login";
    }

    public String getUpdateUserAction() {
        return mContext.getPackageName() + ".user.update";
    }

    public String getActionLogout() {
        return mContext.getPackageName() + ".user.logout";
    }

    public String getCancelAction() {
        return mContext.getPackageName() + ".user.cancel";
    }

    public boolean isLogin() {
        return mUser != null;
    }

    public User getUser() {
        return mUser;
    }

    /** Logs in again with the session cookie and the stored token, when a user or token was kept. */
    public void autoLogin() {
        String token = mSp.getString("token", null);
        if (mSp.contains("user") || token != null) {
            login(token);
        }
    }

    /** Logs in with a one-tap token; the token is kept for later auto-logins. */
    public void loginByToken(String token) {
        login(token);
    }

    private void login(String token) {
        if (mLoginLoader == null) mLoginLoader = new UserLoader(getLoginAction());
        HashMap<String, String> p = new HashMap<>();
        p.put("method", "login");
        if (token != null) p.put("token", token);
        mLoginLoader.loadWithParams(p);
    }

    /** Saves a new head at the backend, then broadcasts getUpdateUserAction(). */
    public void updateIcon(String iconUrl) {
        if (mUpdateLoader == null) mUpdateLoader = new UserLoader(getUpdateUserAction());
        HashMap<String, String> p = new HashMap<>();
        p.put("method", "update");
        p.put("icon_url", iconUrl);
        mUpdateLoader.loadWithParams(p);
    }

    /** Forgets the user, token and session cookie, then broadcasts getActionLogout(). */
    public void logout() {
        setUser(null);
        mSp.edit().clear().apply();
        new File(mContext.getFilesDir(), "cookie").delete();
        Intent intent = new Intent(getActionLogout());
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("baseloader_status", true);
        mContext.sendBroadcast(intent);
    }

    /** A /user request whose answer is the user; it broadcasts under the action it is given. */
    private class UserLoader extends NetLoader {
        private final String mAction;

        UserLoader(String action) {
            super(mContext);
            mAction = action;
        }

        @Override
        public String getAction() {
            return mAction;
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            task.requestMethod = "POST";
            task.mUrl = mContext.getString(R.string.app_absolute_host) + "/user";
            task.cookiePath = mContext.getFilesDir() + File.separator + "cookie";
            task.cookieStatus = 2;
            task.addMustParams("method");
            LoadUtils.addUniversalParam(mContext, task);
            task.addParams("appKey", mContext.getString(R.string.app_key));
            return task;
        }

        @Override
        protected String parse(String content, Object... obj) {
            try {
                JSONObject o = new JSONObject(content);
                if (!"ok".equals(o.optString("status"))) {
                    return o.optString("message");
                }
                String data = o.getString("data");
                setUser(new Gson().fromJson(data, User.class));
                SharedPreferences.Editor e = mSp.edit().putString("user", data);
                String token = ((HashMap<String, String>) obj[0]).get("token");
                if (token != null) e.putString("token", token);
                e.apply();
                return "OK";
            } catch (Exception e) {
                return e.toString();
            }
        }
    }
}
