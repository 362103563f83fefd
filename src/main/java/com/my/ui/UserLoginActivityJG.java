/*
 * One-tap login. onLogin asks JVerification for a token for this phone's number and, on code 6000,
 * passes it to UserManager.loginByToken. Any other code shows the SDK's content text as the
 * failure. The login result arrives as UserManager's login broadcast. On success the screen
 * finishes and starts the Intent that BaseActivity stored under EXTRA_TARGET, if there is one.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.my.app.R;
import com.my.m.user.UserManager;

/**
 * One-tap login: JVerification hands a token for this phone's number, the backend logs in with
 * it. After a login the screen closes and opens the screen the user was going to, if any.
 */
public class UserLoginActivityJG extends BaseTitleActivity {

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("baseloader_status", false)) {
                // This is the blocked Intent that BaseActivity put here when it redirected to
                // login.
                Intent target = getIntent().getParcelableExtra(EXTRA_TARGET);
                finish();
                // Null when the screen was opened directly rather than by BaseActivity's redirect,
                // so it just closes.
                if (target != null) startActivity(target);
            } else {
                Toast.makeText(context, getString(R.string.ui_login_fail, intent.getStringExtra("message")), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_login);
        setTitle(R.string.ui_login_title);
        // Registered in onCreate, before any login can start, so the result broadcast is not
        // missed.
        ContextCompat.registerReceiver(this, mReceiver, new IntentFilter(UserManager.getInstance(this).getLoginAction()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void onLogin(View v) {
        JVerificationInterface.loginAuth(this, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                // This listener treats 6000 as success, and content then holds the token passed to
                // the backend.
                if (code == 6000) {
                    UserManager.getInstance(getContext()).loginByToken(content);
                } else {
                    // On failure, content is the SDK's text, shown inside the login-failed
                    // message.
                    Toast.makeText(getContext(), getString(R.string.ui_login_fail, content), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
