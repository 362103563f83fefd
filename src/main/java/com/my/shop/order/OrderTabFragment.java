/*
 * Builds the order-list tabs for one order type and loads a list only when its tab is selected.
 * onViewCreated uses a five-tab set when order_type is "0" and an eight-tab set otherwise. It
 * pairs each page, by index, with a LoadParam that carries a status and the order_type.
 * onPageSelected passes the param at the selected index to that page's OrderListFragment.
 * setOrder_type has to run before the view is created, because order_type is only read in
 * onViewCreated.
 */
package com.my.shop.order;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.shop.ui.OrderListFragment;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderTabFragment extends TabFragment {

    /**
     * Defaults to "0", which selects the five-tab layout; any other value gives the eight-tab one,
     * and the value is also sent as the order_type query field.
     */
    private String order_type = "0";

    /**
     * Kept index-aligned with the pages given to setupViewPager, so entry i is the query for tab
     * i. Adding or reordering a page without doing the same here makes onPageSelected load the
     * wrong status or go out of range.
     */
    private List<LoadParam> mLoadParams;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A string comparison, so only the exact text "0" picks this branch.
        if (order_type.equals("0")) {

            List<Page> pages = new ArrayList<>();
            pages.add(new Page("全部", new OrderListFragment()));
            pages.add(new Page("待支付", new OrderListFragment()));
            pages.add(new Page("待发货", new OrderListFragment()));
            pages.add(new Page("待收货", new OrderListFragment()));
            pages.add(new Page("交易完成", new OrderListFragment()));

            mLoadParams = new ArrayList<>();
            LoadParam param = new LoadParam();
            // Status "-1" pairs with the first tab, and statuses 0 to 3 follow in tab order, so
            // tab index i queries status i - 1.
            param.addParams("status", "-1");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "0");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "1");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "2");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "3");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            setupViewPager(pages);
        } else {
            List<Page> pages = new ArrayList<>();
            pages.add(new Page("全部", new OrderListFragment()));
            pages.add(new Page("待支付", new OrderListFragment()));
            pages.add(new Page("待发货", new OrderListFragment()));
            pages.add(new Page("待收货", new OrderListFragment()));
            pages.add(new Page("待归还", new OrderListFragment()));
            pages.add(new Page("待结算", new OrderListFragment()));
            pages.add(new Page("结算完成", new OrderListFragment()));
            pages.add(new Page("退款", new OrderListFragment()));

            mLoadParams = new ArrayList<>();
            LoadParam param = new LoadParam();
            // The first seven tabs query statuses -1 to 5 in order. The last tab jumps to 9, so
            // tab 7 queries status "9" rather than "6".
            param.addParams("status", "-1");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "0");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "1");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "2");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "3");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "4");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "5");
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("status", "9"); //租借退款
            param.addParams("order_type", order_type);
            mLoadParams.add(param);

            setupViewPager(pages);
        }

        // Scrollable mode keeps each tab at its own width instead of squeezing all tabs into the
        // screen width, which the eight-tab set needs.
        getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onPageSelected(int index) {
        // Every page in both branches is an OrderListFragment, so the cast holds. A load runs on
        // each selection; for example, index 2 loads status "1".
        super.onPageSelected(index);
        ((OrderListFragment) getFragment(index)).goToLoad(mLoadParams.get(index));
    }

    /**
     * Takes effect only when called before onViewCreated; a later call does not rebuild the tabs.
     */
    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }
}
