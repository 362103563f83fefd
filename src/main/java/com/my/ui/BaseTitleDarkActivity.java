/*
 * Wraps a layout in the main title frame and applies the app font. It then switches the status bar
 * to dark mode and tints it with the main color.
 */
package com.my.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.lf.view.tools.FontHelper;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.m.R;

public class BaseTitleDarkActivity extends BaseActivity{


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_activity_title_main);
        if(R.layout.base_activity_title_main!=layoutResID) {
            ((ViewGroup) findViewById(R.id.content)).addView(View.inflate(this, layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        FontHelper.applyFont(this,this.findViewById(R.id.root),"app_font.ttf");
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main));
        }
    }

}
