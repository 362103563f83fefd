package com.my.ui.m;

import android.os.Bundle;
import android.view.View;

import com.my.app.R;
import com.my.ui.BaseTitleActivity;

/**
 * Hosts the exchange form (type 10: an Alipay account, a phone number or an e-mail address).
 */
public class ExchangeActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_title);
        setTitle(R.string.ui_exchange_title);
        if (savedInstanceState == null) {
            ExchangeFragment f = new ExchangeFragment();
            Bundle args = new Bundle();
            args.putInt("layout", R.layout.ui_layout_exchange);
            args.putInt("type", 10);
            f.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content, f).commit();
        }
    }

    /** android:onClick of the apply button in ui_layout_exchange. */
    public void commitApply(View view) {
        ((ExchangeFragment) getSupportFragmentManager().findFragmentById(R.id.content)).commitApply(view);
    }
}
