package com.my.m.userfriend;

import android.content.Context;

import com.lf.app.App;

/**
 * Binds the user to the friend (master) whose invite code is given as the param "code".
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
}
