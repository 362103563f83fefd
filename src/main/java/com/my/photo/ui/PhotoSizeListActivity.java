/*
 * Only inflates the photo-size layout; onResume just calls through, and both click handlers are
 * empty.
 */
package com.my.photo.ui;

import android.os.Bundle;
import android.view.View;

import com.my.app.R;
import com.my.ui.BaseTitleActivity;

public class PhotoSizeListActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.p_activity_photo_size);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void cancel(View view) {

    }

    public void goToPay(View view) {
    }


}
