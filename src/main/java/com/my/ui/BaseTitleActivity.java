/*
 * Wraps any activity layout inside a shared title frame and applies the app font to the whole
 * tree. It also shows the toolbar divider and uses the "title" intent extra as the title when that
 * extra is non-empty.
 */
package com.my.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lf.view.tools.FontHelper;
import com.my.m.R;

public class BaseTitleActivity extends BaseActivity {
    public static final String KEY_TITLE="title";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_activity_title);
        // Skips nesting when the caller asks for the frame layout itself, which would otherwise be
        // placed inside its own copy.
        if(R.layout.base_activity_title!=layoutResID) {
            ((ViewGroup) findViewById(R.id.content)).addView(View.inflate(this, layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        FontHelper.applyFont(this,this.findViewById(R.id.root),"app_font.ttf");
        findViewById(R.id.toolbar_line).setVisibility(View.VISIBLE);
        String title=getIntent().getStringExtra(KEY_TITLE);
        if(!TextUtils.isEmpty(title)){
            setTitle(title);
        }
    }

}
