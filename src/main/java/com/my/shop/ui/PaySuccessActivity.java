/*
 * Confirms payment by formatting the order_sn extra into a string resource and showing it under
 * this screen's title.
 */
package com.my.shop.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.my.app.R;
import com.my.ui.BaseTitleActivity;

/**
 * Tells the user the order in the "order_sn" extra is paid.
 */
public class PaySuccessActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, so the base class can install its toolbar before the title is
        // set.
        setContentView(R.layout.sp_activity_pay_success);
        setTitle(R.string.sp_pay_success);
        ((TextView) findViewById(R.id.sp_pay_success_order_sn)).setText(getString(R.string.sp_pay_success_order_sn, getIntent().getStringExtra("order_sn")));
    }
}
