/*
 * Checks that IncomeValueText and ExchangeMoneyText, given an int of cents through
 * Bean2View.showView, show it in yuan with two decimals. The value stands alone with no hint. With
 * a hint, "@" is replaced by the value, a "%.2f" pattern formats it, and markup is left out of the
 * text.
 */
package com.my.ui.m;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lf.view.tools.Bean2View;
import com.zw.zuji.AppTest;

import org.junit.Test;

/** IncomeValueText and ExchangeMoneyText bound by Bean2View, as the README's "Income texts" shows. */
public class IncomeTextTest extends AppTest {

    @Test
    public void boundCentsShowInYuanAloneOrInsideTheHint() {
        for (TextView text : new TextView[]{new IncomeValueText(app), new ExchangeMoneyText(app)}) {
            Bean2View.showView(app, 1234, text);
            // 1234 cents shows as "12.34"; the same value with the hint "余额@元" gives "余额12.34元".
            assertEquals("12.34", text.getText().toString());
            text.setHint("余额@元");
            Bean2View.showView(app, 1234, text);
            assertEquals("余额12.34元", text.getText().toString());
            text.setHint("%.2f元");
            Bean2View.showView(app, 5, text);
            // 5 cents through "%.2f元" gives "0.05元", which keeps the leading zero.
            assertEquals("0.05元", text.getText().toString());
            text.setHint("<b>@</b>元");
            Bean2View.showView(app, 1234, text);
            // The bold tags around "@" are not in the shown text, only "12.34元".
            assertEquals("12.34元", text.getText().toString());
        }
    }
}
