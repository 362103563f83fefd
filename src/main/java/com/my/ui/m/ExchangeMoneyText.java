/*
 * Provides a TextView that Bean2View fills through show with an Integer amount. The amount is
 * scaled by divide100 and placed into the hint used as a template. The template either has an "@"
 * that is swapped for the number or is a String.format pattern. When the template holds markup,
 * the output is passed through Html.fromHtml.
 */
package com.my.ui.m;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lf.view.tools.Bean2View;

import java.util.regex.Pattern;

public class ExchangeMoneyText extends TextView implements Bean2View.CustomView {
    /**
     * Tags such as "<b>", "<br/>" or a bare ";" count as markup.
     */
    public static final Pattern p = Pattern.compile("</?[^>]+>|&?;|<br/>");

    public ExchangeMoneyText(Context context) {
        super(context);
    }

    public ExchangeMoneyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExchangeMoneyText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExchangeMoneyText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void show(Object value) {
        // The value must be an Integer; any other type throws ClassCastException.
        Float f = IncomeUtils.divide100(((Integer) value));
        String content = f + "";
        if (getHint() != null) {
            String h = getHint().toString();
            // The pattern is matched against the hint. A match routes the output through
            // Html.fromHtml.
            if (p.matcher(h).find()) {
                if (h.contains("@")) {
                    // With the hint "Balance @" and 12.5, the text becomes "Balance 12.5". Without
                    // "@", a hint such as "%.2f" gives "12.50".
                    setText(Html.fromHtml(h.replace("@",f.toString())));
                } else {
                    setText(Html.fromHtml(String.format(h, f)));
                }
            } else {
                if (h.contains("@")) {
                    setText(h.replace("@",f.toString()));
                } else {
                    setText(String.format(h, f));
                }
            }
        } else {
            // With no hint, the text is just the float's string form, for example "12.5".
            if (p.matcher(content).find()) {
                setText(Html.fromHtml(f.toString()));
            } else {
                setText(f.toString());
            }
        }
    }
}
