/*
 * Requests method code from /friend and keeps the invite code the backend returns. getCode stays
 * null until a load succeeds; it then holds data's code, or an empty string if the reply has none.
 */
package com.my.m.userfriend;

import android.content.Context;

import com.lf.app.App;

import org.json.JSONObject;

/**
 * Asks the backend for the user's invite code, which it makes on first request.
 */
public class UserFriendCodeLoader extends FriendLoader {
    private static UserFriendCodeLoader mInstance;
    private String mCode;

    public static UserFriendCodeLoader getInstance() {
        if (mInstance == null) {
            mInstance = new UserFriendCodeLoader(App.mContext);
        }
        return mInstance;
    }

    public UserFriendCodeLoader(Context context) {
        super(context, "code");
    }

    public String getCode() {
        return mCode;
    }

    @Override
    protected void onData(JSONObject data) {
        mCode = data.optString("code");
    }
}
