/*
 * Shows a finished photo, captures what the ImageView draws into a bitmap and adds it to the
 * system image store, then reveals a success panel. An http URL is shown through Bean2View; any
 * other URL is treated as a local file and loaded with Glide into a view sized from the photo
 * JSON's print ratio. A delayed task runs the save, and its result URI is kept in mResultUrl for
 * showAlbum to open in an image viewer.
 */
package com.my.photo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.WaitDialog;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.ui.BaseTitleActivity;
import com.my.ui.SettingsActivity;

import java.io.File;

public class PhotoDoSaveActivity extends BaseTitleActivity {

    private String mUrl;
    /**
     * Empty or null until doSave has run or when the insert fails.
     */
    private String mResultUrl;
    private final String IMAGE_TYPE = "image/*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_photo_save_success);
        mUrl = getIntent().getStringExtra("url");

        ImageView photo = findViewById(R.id.ps_image_photo);
        if (mUrl.startsWith("http")) {
            Bean2View.showView(this, mUrl, photo);
        } else {

            String data = getIntent().getStringExtra("data");
            if (TextUtils.isEmpty(data)) {
                finish();
                return;
            }
            Photo mPhoto = GsonUtil.getGson().fromJson(data, Photo.class);

            ViewGroup.LayoutParams params = photo.getLayoutParams();
            // Same integer aspect scaling as in the order screen: height = width × printH /
            // printW.
            params.height = params.width * mPhoto.printH / mPhoto.printW;
            photo.setLayoutParams(params);

            // Clears any request Glide still holds on this view before the local file is loaded.
            Glide.with(getContext()).clear(photo);

            Glide.with(getContext())
                    .load(new File(mUrl))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(photo);

        }


        // The 3 second delay gives the image time to load and lay out, because doSave captures
        // only what is drawn at that moment; an image still loading then is waited for.
        WaitDialog.show(this, "", true);
        //延时执行保存
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (photo.getDrawable() == null) {
                    // The runnable re-posts itself every 500 ms until a drawable exists, so the
                    // save never captures an empty view.
                    getWindow().getDecorView().postDelayed(this, 500);
                    return;
                }
                doSave();
                WaitDialog.cancel(getActivity());
                findViewById(R.id.ps_layout_success).setVisibility(View.VISIBLE);
            }
        }, 3000);

    }


    public void market(View view) {
        SettingsActivity.openApplicationMarket(getContext(), getPackageName());
    }


    public void showAlbum(View view) {

        // Any failure in parsing the URI or in finding a viewer ends in the toast rather than a
        // crash.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(mResultUrl);
            intent.setDataAndType(uri, IMAGE_TYPE);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "打开失败，请手动前往相册查看！", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 保存照片到系统
     */
    private void doSave() {
        ImageView photo = findViewById(R.id.ps_image_photo);


        // RGB_565 stores no alpha, so transparent areas become opaque in the saved picture.
        Bitmap bm = Bitmap.createBitmap(photo.getWidth(),
                photo.getHeight(), Bitmap.Config.RGB_565);
        Canvas can = new Canvas(bm);
        photo.draw(can);

        String time = "" + System.currentTimeMillis();
        // A 13-digit millisecond string keeps its 7th to 12th digits, which gives a 6-character
        // title; shorter strings are used whole.
        if (time.length() > 10)
            time = time.substring(6, time.length() - 1);

        mResultUrl = insertImageToSystem(getContext(), bm, time);
    }


    /**
     * 保存图片到系统相册，返回图片的地址，失败时返回空串
     */
    public static String insertImageToSystem(Context context, Bitmap bm, String
            imageFileName) {
        // Returned as is when insertImage throws; a toast also shows the exception text.
        String newImage = "";
        try {
            newImage = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), bm, imageFileName, "证件照");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败，请联系客服！" + e.toString(), Toast.LENGTH_LONG).show();
        }
        return newImage;
    }

}
