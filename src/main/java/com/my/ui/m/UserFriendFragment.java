/*
 * Shows the user's invite code, friend count and friend income, read from the cached state of
 * UserFriendDetailLoader. A receiver follows three loaders. A successful code load shows the code
 * from UserFriendCodeLoader. A successful detail load repaints everything through refreshShow. A
 * successful load from UserFriendBSLoader starts a detail refresh, whose own broadcast then
 * repaints the view. The receiver lives from onActivityCreated to onDestroyView.
 */
package com.my.ui.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.app.R;
import com.my.m.userfriend.UserFriendBSLoader;
import com.my.m.userfriend.UserFriendCodeLoader;
import com.my.m.userfriend.UserFriendDetailLoader;

public class UserFriendFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter f = new IntentFilter();
        f.addAction(UserFriendCodeLoader.getInstance().getAction());
        f.addAction(UserFriendDetailLoader.getInstance().getAction());
        f.addAction(UserFriendBSLoader.getInstance().getAction());
        getContext().registerReceiver(mReceiver, f);
        // This paint runs right after registering, so cached values appear before any broadcast
        // arrives.
        refreshShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.base_layout_user_friend_count, null);
        return contentView;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(UserFriendCodeLoader.getInstance().getAction())) {
                if (isSuccess) {
                    String code = UserFriendCodeLoader.getInstance().getCode();
                    // The code row is only ever made visible. An empty code leaves the layout's
                    // own visibility as it is.
                    if (!TextUtils.isEmpty(code)) {
                        getView().findViewById(R.id.user_friend_layout_code).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.user_friend_text_code)).setText(code);
                    }
                }
            } else if (action.equals(UserFriendDetailLoader.getInstance().getAction())) {
                if (isSuccess) {
                    refreshShow();
                }
            } else if (action.equals(UserFriendBSLoader.getInstance().getAction())) {
                if (isSuccess) {
                    // The view is not painted here; it waits for the detail loader's success
                    // broadcast.
                    UserFriendDetailLoader.getInstance().refresh(null, null);
                }
            }
        }
    };

    private void refreshShow() {
        String code = UserFriendDetailLoader.getInstance().getCode();
        if (!TextUtils.isEmpty(code)) {
            getView().findViewById(R.id.user_friend_layout_code).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.user_friend_text_code)).setText(code);
        }

        // Concatenating with "" turns the number into its plain string form.
        String friendCount = "" + UserFriendDetailLoader.getInstance().getFriendNum();
        ((TextView) getView().findViewById(R.id.user_friend_text_friend_count)).setText(friendCount);

        // Income passes through toIncomeUnit, the same conversion IncomeValueText uses.
        String incomeCount = "" + IncomeUtils.toIncomeUnit(UserFriendDetailLoader.getInstance().getFriendIncome());
        ((TextView) getView().findViewById(R.id.user_friend_text_friend_income)).setText(incomeCount);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with onActivityCreated, which runs again when the view is
        // recreated.
        getContext().unregisterReceiver(mReceiver);
    }
}
