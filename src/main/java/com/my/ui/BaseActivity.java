package com.my.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.photo.Photo;
import com.my.photo.ui.PhotoPickActivity;

import java.util.ArrayList;

/**
 * Base of every screen: sends a logged-out user to the login screen for the listed activities,
 * makes the layout's toolbar the action bar and hands permission results to PermissionHelper.
 */
public class BaseActivity extends AppCompatActivity {
    /** Class names of activities that need a logged-in user. */
    public static ArrayList<String> NEED_LOGIN_ACTIVITIES = new ArrayList<>();
    /** Login screen; it gets the blocked Intent as {@link #EXTRA_TARGET} and starts it after login. */
    public static Class LOGIN_ACTIVITIE;
    public static final String EXTRA_TARGET = "login_target";

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /** Activity.startActivity and fragments' starts all end here. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (LOGIN_ACTIVITIE != null && intent.getComponent() != null
                && NEED_LOGIN_ACTIVITIES.contains(intent.getComponent().getClassName())
                && !UserManager.getInstance().isLogin()) {
            Intent login = new Intent(this, LOGIN_ACTIVITIE);
            login.putExtra(EXTRA_TARGET, intent);
            super.startActivityForResult(login, -1, options);
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /** A home entry (the home page, also embedded in PhotoSizeListActivity) opens the pick screen for its Photo. */
    public void onHomePhotoClick(View v) {
        Intent intent = new Intent(this, PhotoPickActivity.class);
        intent.putExtra("data", GsonUtil.getGson().toJson((Photo) v.getTag()));
        startActivity(intent);
    }
}
