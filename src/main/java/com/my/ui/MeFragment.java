/*
 * Shows the user's own profile screen: a toolbar with a settings action, a header filled from the
 * current user, and a nested friends fragment. onCreateView builds the view by putting the profile
 * layout inside a titled base layout and applying a custom font. onActivityCreated then sets up
 * the toolbar and header and subscribes to the user manager's update, login, register and
 * register-and-login broadcasts. The receiver fills the header again from UserManager when a
 * broadcast reports success, and onDestroyView ends the subscription. The menu item opens
 * SettingsActivity.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.lf.app.App;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.m.user.User;
import com.my.m.user.UserManager;

public class MeFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a configuration change the child fragment manager restores the friends fragment
        // itself, so a new one is added only when the container holds none; otherwise a second
        // copy would be stacked on top.
        if (getChildFragmentManager().findFragmentById(R.id.me_friend_container) == null)
            getChildFragmentManager().beginTransaction().add(R.id.me_friend_container, new com.my.ui.m.UserFriendFragment()).commit();

        final Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.base);
        // This expects R.menu.base to have at least one item, because getItem(0) throws on an
        // empty menu.
        toolbar.getMenu().getItem(0).setIcon(com.my.m.R.drawable.set_bold);
        toolbar.setOnMenuItemClickListener(this);
        // With a translucent status bar the toolbar would sit under it, so its top margin is set
        // to the status bar height. The other margins are set to zero, replacing any from the
        // layout.
        if(QMUIStatusBarHelper.supportTransclentStatusBar6() ){
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
            params.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
            toolbar.setLayoutParams(params);
        }

        try{
            // If the toolbar's parent is not an AppBarLayout, the cast throws and is ignored, so
            // the header keeps its default elevation.
            AppBarLayout ab = (AppBarLayout)toolbar.getParent();
            ab.setTargetElevation(0);
        }catch (Exception e){}

        // Both branches show the same placeholder avatar. A logged-in user then has the header
        // fields bound from the User object, while a logged-out user sees only the not-logged-in
        // text in the name view.
        if(UserManager.getInstance(App.mContext).isLogin()){
            User u = UserManager.getInstance(App.mContext).getUser();
            ((ImageView)getView().findViewById(R.id.icon_url)).setImageResource(com.my.m.R.drawable.head_fill);
            Bean2View.show(getContext(), u, getView().findViewById(R.id.me_layout_head));
        }else{
            ((ImageView)getView().findViewById(R.id.icon_url)).setImageResource(com.my.m.R.drawable.head_fill);
            ((TextView)getView().findViewById(com.my.m.R.id.name)).setText(R.string.me_unlogin);
        }

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());
        myIntentFilter.addAction(UserManager.getInstance(App.mContext).getLoginAction());
        myIntentFilter.addAction(UserManager.getInstance(App.mContext).getRegistAndLoginAction());
        myIntentFilter.addAction(UserManager.getInstance(App.mContext).getRegistAction());
        // Registered on the fragment's context and undone in onDestroyView with the same context, so
        // both calls must keep using getContext().
        getContext().registerReceiver(mReceiver, myIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.base_activity_title,null);
        // Here, not in onActivityCreated: the friends panel's container must be there when the view is made again.
        ((ViewGroup)v.findViewById(R.id.content)).addView(View.inflate(getContext(), R.layout.base_activity_me,null));
        FontHelper.applyFont(getContext(), v, "app_font.ttf");
        return v;
    }

    // Refreshes the header when the user data changes after a successful load
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra counts as failure, so a broadcast without "baseloader_status" never
            // refreshes the header.
            boolean result = intent.getBooleanExtra("baseloader_status", false);
            if(action.equals(UserManager.getInstance(App.mContext).getUpdateUserAction())
                    || action.equals(UserManager.getInstance(App.mContext).getLoginAction())
                    || action.equals(UserManager.getInstance(App.mContext).getRegistAction())
                    || action.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())
            ){
                if(result){
                    User u = UserManager.getInstance(App.mContext).getUser();
                    Bean2View.show(getContext(), u , getView().findViewById(R.id.me_layout_head));
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser){
            return;
        }
        getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This must match the registration in onActivityCreated, because unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        // Only the settings item is handled. Returning false for any other item leaves it
        // unconsumed.
        if(i == R.id.base){
            Intent intent = new Intent();
            intent.setClass(getContext(), SettingsActivity.class);
            getActivity().startActivity(intent);
            return true;

        }
        return false;
    }
}
