/*
 * Shows the logged-in user's head and name and lets the user choose a new head from
 * UserHeadPickFragment's list. onSaveHead sends the first selected item's icon_url to UserManager.
 * The result comes back as UserManager's update-user broadcast, which redraws the user on success
 * or shows the message on failure. The receiver is registered in onCreate and removed in
 * onDestroy.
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

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.Bean2View;
import com.my.app.R;
import com.my.m.user.UserManager;

/**
 * Account screen: the user's head and name, and a new head picked from the offered ones.
 */
public class UserAccountActivity extends BaseTitleActivity {

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A success reloads the user from UserManager, so the new head appears without
            // restarting the screen.
            if (intent.getBooleanExtra("baseloader_status", false)) {
                showUser();
                Toast.makeText(context, R.string.ui_account_saved, Toast.LENGTH_SHORT).show();
            } else {
                // Concatenation turns a missing message into the text "null" rather than passing
                // null to makeText.
                Toast.makeText(context, "" + intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_account);
        setTitle(R.string.ui_account_title);
        showUser();
        // Starts loading the offered heads with an empty LoadParam.
        getPicker().goToLoad(new LoadParam());
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, mReceiver, new IntentFilter(UserManager.getInstance().getUpdateUserAction()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private UserHeadPickFragment getPicker() {
        return (UserHeadPickFragment) getSupportFragmentManager().findFragmentById(R.id.ui_account_heads);
    }

    private void showUser() {
        Bean2View.show(this, UserManager.getInstance().getUser(), findViewById(R.id.ui_account_head));
    }

    public void onSaveHead(View v) {
        UserHeadPickFragment picker = getPicker();
        // Only the first selected item is used. If none is selected, the loop ends and the toast
        // below is shown.
        for (int i = 0; i < picker.getItemCounts(); i++) {
            if (picker.getItem(i).isSelected) {
                UserManager.getInstance().updateIcon(picker.getItem(i).icon_url);
                return;
            }
        }
        Toast.makeText(this, R.string.ui_account_no_head, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
