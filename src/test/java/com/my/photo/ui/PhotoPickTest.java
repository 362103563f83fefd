package com.my.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.photo.Photo;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The pick screen: the size's facts, then a picture from the album is uploaded, cut out and edited. */
public class PhotoPickTest extends AppTest {

    private String picture(int w, int h) throws IOException {
        File f = new File(app.getCacheDir(), "album_" + w + ".jpg");
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff8899aa);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f.getPath();
    }

    private PhotoPickActivity pickFromAlbum(String path) {
        agree();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent i = new Intent(app, PhotoPickActivity.class).putExtra("data", GsonUtil.getGson().toJson(Photo.PHOTO_2));
        PhotoPickActivity a = Robolectric.buildActivity(PhotoPickActivity.class, i).setup().visible().get();
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(
                "冲印尺寸：35×49mm", "像素尺寸：413×578px", "分辨率：300DPI", "文件大小：无要求")));
        assertEquals(6, ((GridView) a.findViewById(R.id.pp_grid_bg_color)).getAdapter().getCount());
        a.goToAlbum(null);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> result = new ArrayList<>(Arrays.asList(path));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        return a;
    }

    @Test
    public void albumPictureIsUploadedCutOutAndEdited() throws IOException {
        PhotoPickActivity a = pickFromAlbum(picture(300, 400));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        Photo p = GsonUtil.getGson().fromJson(edit.getStringExtra("data"), Photo.class);
        assertEquals("二寸照", p.name);
        assertTrue(p.originalUrl.startsWith("http://127.0.0.1:18080/file/"));
        assertEquals(p.originalUrl, p.imageurl);
    }

    @Test
    public void pictureWithoutAPersonSaysSo() throws IOException {
        PhotoPickActivity a = pickFromAlbum(picture(60, 60));
        waitFor(() -> "未检测到人像".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
