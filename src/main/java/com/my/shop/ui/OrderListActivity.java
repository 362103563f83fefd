package com.my.shop.ui;

import android.os.Bundle;

import com.my.app.R;
import com.my.shop.order.OrderLoader;
import com.my.ui.BaseTitleActivity;

/**
 * The user's orders, one tab per status (OrderTabFragment in the layout).
 */
public class OrderListActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orders change elsewhere (paid, cancelled, another user): each visit loads them afresh.
        OrderLoader.getInstance().release();
        setContentView(R.layout.sp_activity_order_list);
        setTitle(R.string.sp_order_list_title);
    }
}
