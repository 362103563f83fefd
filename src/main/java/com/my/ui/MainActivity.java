/*
 * Entry screen. If the agreement has not been accepted, it opens AgreementActivity and closes
 * itself. Otherwise it requests the sub-app's permissions and puts a TabFragment with home,
 * article and me pages into the window. The onMe methods are click handlers for the Me page's
 * entries. Each goes through BaseActivity.startActivityForResult, which can send a logged-out user
 * to login first.
 */
package com.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lf.view.tools.QMUIStatusBarHelper;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.app.R;
import com.my.shop.address.AddressListActivity;
import com.my.shop.ui.OrderListActivity;
import com.my.ui.m.CollectionListActivity;
import com.my.ui.m.ExchangeActivity;
import com.zw.zuji.ui.ArticleTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: the agreement first, then the permissions and the three main pages.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages push their content down by the status bar height: the window draws under it.
        QMUIStatusBarHelper.translucent(this);
        // The return skips the permission request and the tab setup for an activity that is
        // already finishing.
        if (AgreementActivity.needShow(this)) {
            startActivity(new Intent(this, AgreementActivity.class));
            finish();
            return;
        }
        MyApplication app = (MyApplication) getApplication();
        // The permission list and its callback both come from MyApplication fields.
        PermissionHelper.requestPermissions(this, app.mSubApp.getPermissions(), app.mPermissionCallBack);

        TabFragment tab = new TabFragment();
        Bundle args = new Bundle();
        // TabFragment inflates this layout instead of its default one, so the layout must contain
        // tabLayout and viewPager.
        args.putInt("layout", R.layout.ui_main_tabs);
        tab.setArguments(args);
        List<TabFragment.Page> pages = new ArrayList<>();
        pages.add(new TabFragment.Page(getString(R.string.ui_tab_home), new HomeFragment()));
        pages.add(new TabFragment.Page(getString(R.string.ui_tab_article), new ArticleTabFragment()));
        pages.add(new TabFragment.Page(getString(R.string.ui_tab_me), new MeFragment()));
        // This can run before the fragment has a view; TabFragment shows the pages once
        // onViewCreated runs.
        tab.setupViewPager(pages);
        // Replacing android.R.id.content makes the tabs fill the whole window content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commit();
    }

    public void onMeOrders(View v) {
        startActivity(new Intent(this, OrderListActivity.class));
    }

    public void onMeAddress(View v) {
        startActivity(new Intent(this, AddressListActivity.class));
    }

    public void onMeCollection(View v) {
        startActivity(new Intent(this, CollectionListActivity.class));
    }

    public void onMeExchange(View v) {
        startActivity(new Intent(this, ExchangeActivity.class));
    }

    public void onMeAccount(View v) {
        startActivity(new Intent(this, UserAccountActivity.class));
    }
}
