package com.my.photo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lf.controler.tools.GsonUtil;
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

    /** The home entries of the embedded home page (as in MainActivity). */
    public void onHomePhotoClick(View v) {
        startActivity(new Intent(this, PhotoPickActivity.class).putExtra("data", GsonUtil.getGson().toJson(v.getTag())));
    }

    public void cancel(View view) {

    }

    public void goToPay(View view) {
    }


}
