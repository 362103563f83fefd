/*
 * Shows the fixed layout p_activity_test3 inside BaseTitleActivity and adds no logic of its own.
 */
package com.my.photo.ui;

import android.os.Bundle;

import com.my.app.R;
import com.my.ui.BaseTitleActivity;

public class TestActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_test3);
    }
}
