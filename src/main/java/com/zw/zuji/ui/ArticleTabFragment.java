/*
 * Shows article categories as tabs. When the tab is selected, the category loader starts unless it
 * has already succeeded or is still loading. Its broadcast builds one ArticleListFragment page per
 * category, and selecting a page tells that page to load articles for its category id. A toolbar
 * menu item opens the IM conversation screen.
 */
package com.zw.zuji.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.ui.TabFragment;
import com.zw.zuji.article.Type;
import com.zw.zuji.article.TypeLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleTabFragment extends TabFragment implements
        Toolbar.OnMenuItemClickListener, TabFragment.PageSelectedCallBack{
    /**
     * Each broadcast rebuilds every page from the loader's current list. The font is applied again
     * because the pages are new views.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(TypeLoader.getInstance().getAction())) {
                ArrayList<Type> types = TypeLoader.getInstance().get();
                List<TabFragment.Page> list = new ArrayList<Page>();
                for(Type type : types) {
                    ArticleListFragment fragment = new ArticleListFragment();
                    TabFragment.Page page = new TabFragment.Page(
                            type.name, fragment);
                    list.add(page);
                }
                setupViewPager(list);
                FontHelper.applyFont(getContext(), getView(), "app_font.ttf");
            }
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes the navigation icon and puts the message icon on the first item of the base
        // menu.
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.base);
        toolbar.getMenu().getItem(0).setIcon(com.my.m.R.drawable.message_light);
        toolbar.setOnMenuItemClickListener(this);
        // Where a translucent status bar is supported, moves the toolbar down by the status bar
        // height so it is not drawn under the bar.
        if (QMUIStatusBarHelper.supportTransclentStatusBar6()) {
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            lp.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
            toolbar.setLayoutParams(lp);
        }
        toolbar.setTitle(R.string.article_list_title);

        // The receiver is registered here and unregistered in onDestroyView, which matches the
        // view's lifetime.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TypeLoader.getInstance().getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);

        FontHelper.applyFont(getContext(), getView(), "app_font.ttf");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the layout_ attributes on the layout's root.
        return inflater.inflate(R.layout.base_activity_home_3, null);
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        LoadParam loadParam = new LoadParam();
        // Pages were built in the order of TypeLoader's list, so the index picks the same
        // category, and its id is sent as "type".
        loadParam.addParams("type", TypeLoader.getInstance().get().get(index).id);
        ArticleListFragment f = (ArticleListFragment) getFragment(index);
        f.goToLoad(loadParam);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the base item is handled; returning false for the others leaves them to other
        // handlers.
        if(item.getItemId() == R.id.base) {
            Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
            getActivity().startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onSelected() {
        // Skips loading while a load is running or after one has succeeded, so repeated tab
        // selections do not send duplicate requests.
        if(TypeLoader.getInstance().getLoadingStatus() != NetLoader.EnumLoadingStatus.LoadSuccess
                && TypeLoader.getInstance().getLoadingStatus() != NetLoader.EnumLoadingStatus.Loading) {
            TypeLoader.getInstance().loadResource();
        }
    }
}
