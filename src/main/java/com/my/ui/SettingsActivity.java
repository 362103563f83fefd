package com.my.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.my.app.R;
import com.my.m.user.UserManager;

/**
 * Settings: rate the app in a market, log out.
 */
public class SettingsActivity extends BaseTitleActivity {

    /** Opens the market page of pkg, or says that no market is installed. */
    public static void openApplicationMarket(Context ctx, String pkg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, R.string.ui_no_market, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_settings);
        setTitle(R.string.ui_settings_title);
        findViewById(R.id.ui_settings_logout).setVisibility(UserManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
    }

    public void onRate(View v) {
        openApplicationMarket(this, getPackageName());
    }

    public void onLogout(View v) {
        UserManager.getInstance().logout();
        // a fresh main screen, whose Me page shows the user logged out
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
