package com.my.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;
import com.my.photo.Photo;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The camera as the pick screen opens it: panels, shutter, cancel, confirm, and the upload of the shot. */
public class MeYanCameraTest extends AppTest {

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void shotIsCroppedToThePhotoRatioAndUploaded() {
        agree();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent i = new Intent(app, PhotoPickActivity.class).putExtra("data", GsonUtil.getGson().toJson(Photo.PHOTO_2)).putExtra("take_photo", true);
        PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class, i).setup().get();
        Intent camera = shadowOf(pick).getNextStartedActivity();
        assertEquals(MeYanCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(413, camera.getIntExtra("KEY_WIDTH", 0));
        assertEquals(578, camera.getIntExtra("KEY_HEIGHT", 0));

        MeYanCameraActivity c = Robolectric.buildActivity(MeYanCameraActivity.class, camera).setup().visible().get();
        int w = QMUIDisplayHelper.getScreenWidth(c) - QMUIDisplayHelper.dp2px(c, 60);
        assertEquals(w * 578 / 413, c.findViewById(R.id.camera_view_border).getLayoutParams().height);

        View panels = c.findViewById(R.id.camera_bottom_container), preview = c.findViewById(R.id.camera_preview);
        ViewGroup bar = c.findViewById(com.my.m.R.id.capture_layout);
        for (int id : new int[]{R.id.iv_camera_beauty, R.id.iv_camera_filter}) {
            c.findViewById(id).performClick();
            idle();
            assertEquals(View.VISIBLE, panels.getVisibility());
            assertEquals(View.INVISIBLE, bar.getVisibility());
            tap(preview);
            assertEquals(View.GONE, panels.getVisibility());
            assertEquals(View.VISIBLE, bar.getVisibility());
        }

        // the capture bar: tip, shutter, cancel, confirm
        View shutter = bar.getChildAt(1), cancel = bar.getChildAt(2), confirm = bar.getChildAt(3);
        shutter.performClick();
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        cancel.performClick();
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertEquals(View.GONE, confirm.getVisibility());
        shutter.performClick();
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();

        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        Bitmap shot = BitmapFactory.decodeFile(result.getStringExtra("RESULT"));
        assertEquals(w, shot.getWidth());
        assertEquals(w * 578 / 413, shot.getHeight());

        shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, result);
        waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
        assertEquals(PhotoEditActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
    }
}
