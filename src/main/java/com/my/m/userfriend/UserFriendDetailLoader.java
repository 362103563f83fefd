/*
 * Loads the friend detail (method detail) from /friend and keeps the invite code, friend count and
 * friend income from the reply. The constructor registers a non-exported receiver for the login
 * action, and it refreshes at once if a user is already logged in. When the reply has no code,
 * onData starts UserFriendCodeLoader so that a code gets made.
 */
package com.my.m.userfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lf.app.App;
import com.my.m.user.UserManager;

import org.json.JSONObject;

/**
 * The user's invite code, friend count and income from friends (cents). It loads when created
 * while logged in and again on every login; a user without a code gets one from the code loader.
 */
public class UserFriendDetailLoader extends FriendLoader {
    private static UserFriendDetailLoader mInstance;
    private String mCode;
    private int mFriendNum;
    private int mFriendIncome;

    public static UserFriendDetailLoader getInstance() {
        if (mInstance == null) {
            mInstance = new UserFriendDetailLoader(App.mContext);
        }
        return mInstance;
    }

    public UserFriendDetailLoader(Context context) {
        super(context, "detail");
        ContextCompat.registerReceiver(context.getApplicationContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only login broadcasts whose baseloader_status is true cause a reload; failed
                // logins are ignored.
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    refresh(null, null);
                }
            }
        }, new IntentFilter(UserManager.getInstance().getLoginAction()), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (UserManager.getInstance().isLogin()) {
            refresh(null, null);
        }
    }

    public String getCode() {
        return mCode;
    }

    public int getFriendNum() {
        return mFriendNum;
    }

    public int getFriendIncome() {
        return mFriendIncome;
    }

    @Override
    protected void onData(JSONObject data) {
        mCode = data.optString("code");
        // A missing or non-numeric count reads as 0 through optInt.
        mFriendNum = data.optInt("friend_num");
        mFriendIncome = data.optInt("friend_income");
        // This covers both a missing key and an empty value, since optString returns an empty
        // string for a key that is absent.
        if (TextUtils.isEmpty(mCode)) {
            UserFriendCodeLoader.getInstance().refresh(null, null);
        }
    }
}
