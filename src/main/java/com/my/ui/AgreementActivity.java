package com.my.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.my.app.R;

/**
 * User agreement shown until accepted. Accepting stores it and broadcasts ACTION_AGREE (on which
 * MyApplication finishes its setup), then opens MainActivity; refusing closes the app.
 */
public class AgreementActivity extends BaseActivity {
    public static final String ACTION_AGREE = "com.my.ui.AgreementActivity.ACTION_AGREE";
    private static final String PREFS = "ui_agreement";
    private static final String KEY_AGREED = "agreed";

    public static boolean needShow(Context ctx) {
        return !ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_agreement);
    }

    public void onAgree(View v) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).commit();
        sendBroadcast(new Intent(ACTION_AGREE).setPackage(getPackageName()));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void onRefuse(View v) {
        finishAffinity();
    }
}
