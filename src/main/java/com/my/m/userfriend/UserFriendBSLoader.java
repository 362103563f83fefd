package com.my.m.userfriend;

import android.content.Context;

import com.lf.app.App;

import java.util.HashMap;

/**
 * Binds the user to the friend (master) whose invite code is given.
 */
public class UserFriendBSLoader extends FriendLoader {
    private static UserFriendBSLoader mInstance;

    public static UserFriendBSLoader getInstance() {
        if (mInstance == null) {
            mInstance = new UserFriendBSLoader(App.mContext);
        }
        return mInstance;
    }

    public UserFriendBSLoader(Context context) {
        super(context, "bind");
    }

    public void bind(String code) {
        HashMap<String, String> p = new HashMap<>();
        p.put("code", code);
        loadWithParams(p);
    }
}
