/*
 * Runs a full-screen camera screen that previews through CameraPreview, lets the user open a
 * beauty or filter panel, takes a photo, crops it to the on-screen border and returns the saved
 * file's path to the caller. CameraPresenter drives preview, focus, camera switching and filter
 * changes, while the CaptureLayout listeners decide the flow: capture, then cancel to retake or
 * confirm to save. capture() stores the frame in mBitmap, and saveBitmapAndFinish later crops it
 * with the border size that onCreate computed into mWidth and mHeight. isBottomFragmentShow guards
 * the bottom container so a second panel cannot open while one is up, and the capture bar is
 * hidden while a panel shows.
 */
package com.my.photo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aglframework.smzh.AGLView;
import com.aglframework.smzh.agl_framework.MyApplication;
import com.aglframework.smzh.agl_framework.adapter.FilterListAdapter;
import com.aglframework.smzh.agl_framework.data.Filter;
import com.aglframework.smzh.agl_framework.fragment.BeautyFragment;
import com.aglframework.smzh.agl_framework.fragment.FilterFragment;
import com.aglframework.smzh.agl_framework.listener.CameraView;
import com.aglframework.smzh.agl_framework.presenter.CameraPresenter;
import com.aglframework.smzh.camera.CameraPreview;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;
import com.tencent.qcloud.tim.uikit.component.video.CaptureLayout;
import com.tencent.qcloud.tim.uikit.component.video.listener.CaptureListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.ClickListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.TypeListener;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;

import java.io.File;

public class MeYanCameraActivity extends AppCompatActivity implements View.OnClickListener, BeautyFragment.BeautyLevelListener, CameraView, CameraPreview.GestureListener, FilterListAdapter.FilterApplyListener {
    private CameraPresenter presenter;

    private CameraPreview cameraPreview;
    private CaptureLayout mCaptureLayout;
    private FrameLayout bottomContainer;
    private boolean isBottomFragmentShow;
    /**
     * Last captured frame, set by the capture callback and replaced by its cropped copy in
     * saveBitmapAndFinish; null until the first capture finishes.
     */
    private Bitmap mBitmap;
    /**
     * mHeight and mWidth are the crop border's on-screen size in pixels, set once in onCreate and
     * scaled to bitmap pixels when saving.
     */
    private int mHeight;
    private int mWidth;
    /**
     * KEY_WIDTH and KEY_HEIGHT only give the wanted aspect ratio, not a pixel size; RESULT carries
     * the saved file's absolute path back to the caller.
     */
    public static final String KEY_WIDTH = "KEY_WIDTH";
    public static final String KEY_HEIGHT = "KEY_HEIGHT";
    public static final String RESULT = "RESULT";
    /**
     * Posted one second after a camera switch so focus runs on the new camera; onDestroy removes
     * any still pending post.
     */
    Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.autoFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.context = getApplicationContext();
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.p_activity_meyan_camera);
        initView();
        // The presenter takes cameraPreview, so initView must have run first or it would get null.
        presenter = new CameraPresenter(cameraPreview, this);
        mCaptureLayout = findViewById(com.my.m.R.id.capture_layout);
        mCaptureLayout.setIconSrc(R.drawable.ic_camera_beauty, R.drawable.camera_switch_bold_white);
        mCaptureLayout.setTip("点击拍照");
        // Only a tap matters here: takePictures starts capture(), and the recording callbacks do
        // nothing.
        mCaptureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void takePictures() {
                capture();
            }

            @Override
            public void recordShort(long time) {

            }

            @Override
            public void recordStart() {

            }

            @Override
            public void recordEnd(long time) {

            }

            @Override
            public void recordZoom(float zoom) {

            }

            @Override
            public void recordError() {

            }
        });
        // Cancel is the retake path: preview restarts and the bar returns to its shutter state;
        // confirm crops, saves and returns the result.
        mCaptureLayout.setTypeLisenter(new TypeListener() {
            @Override
            public void cancel() {
                presenter.startPreview();
                mCaptureLayout.resetCaptureLayout();
            }

            @Override
            public void confirm() {

                saveBitmapAndFinish();


            }
        });
        mCaptureLayout.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                showBeautyFragmentIfNeed();
            }
        });
        // Switching the camera also schedules autofocus 1000 ms later through focusRunnable.
        mCaptureLayout.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                presenter.switchCamera();
                mCaptureLayout.postDelayed(focusRunnable, 1000);
            }
        });
        // Falls back to a 295:413 ratio when the caller passes no size.
        int width = getIntent().getIntExtra(KEY_WIDTH, 295);
        int height = getIntent().getIntExtra(KEY_HEIGHT, 413);
        View border = findViewById(R.id.camera_view_border);
        // Border width is screen width minus 60dp (30dp per side), height follows the ratio; e.g.
        // 1080px screen at density 3 gives 1080-180=900, and with 295x413 the height is
        // 900*413/295=1260. Multiplying before dividing keeps integer precision.
        mWidth = QMUIDisplayHelper.getScreenWidth(this) - QMUIDisplayHelper.dp2px(this, 60);
        mHeight = mWidth * height / width;
        // Only the border's height is changed; its width is left to the layout.
        ViewGroup.LayoutParams params = border.getLayoutParams();
        params.height = mHeight;
        border.setLayoutParams(params);
    }

    private void initView() {
        cameraPreview = findViewById(R.id.camera_preview);
        bottomContainer = findViewById(R.id.camera_bottom_container);
        // The panel container starts hidden; the show methods make it visible and the hide path
        // sets it back to GONE.
        bottomContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }


    /**
     * Toggle for the iv_camera_shutter button only: true means the next tap captures, false means
     * it restarts preview. The CaptureLayout path does not update it.
     */
    boolean isStart = true;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_camera_switch) {
            presenter.switchCamera();
        } else if (v.getId() == R.id.iv_camera_home) {
            finish();
        } else if (v.getId() == R.id.iv_camera_filter) {
            showFilterFragmentIfNeed();
        } else if (v.getId() == R.id.iv_camera_beauty) {
            showBeautyFragmentIfNeed();
        } else if (v.getId() == R.id.iv_camera_shutter) {
            // First tap captures and stops preview, the next tap restarts preview.
            if (isStart) {
                capture();
                presenter.stopPreview();
                isStart = false;
            } else {
                presenter.startPreview();
                isStart = true;
            }
        }
    }

    /**
     * Does nothing but show a toast until a capture has stored mBitmap. If anything fails after
     * that, a toast says so and the activity stays open with no result.
     */
    private void saveBitmapAndFinish() {
        if (mBitmap == null) {
            Toast.makeText(this, "Bitmap is null", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int cameraWidth = mBitmap.getWidth();
            int cameraHeight = mBitmap.getHeight();
            // Display size is taken as the screen width by the preview's height, the area the
            // border is centred in.
            int screenWidth = QMUIDisplayHelper.getScreenWidth(this);
            int screenHeight = cameraPreview.getHeight();
            /**
             * 相机宽、高和屏幕宽、高的比例不一样，需要特殊处理
             */
            try {
                // First try assumes the preview fills the height, so scale is
                // cameraHeight/screenHeight. y is the border top (centred, then moved up 50dp).
                // Example: preview 1920, border 1260, 50dp=150px gives (1920-1260)/2-150=180;
                // bitmap height 1440 gives y=180*1440/1920=135 and height=1260*1440/1920=945.
                int y = ((screenHeight - mHeight) / 2 - QMUIDisplayHelper.dp2px(this, 50)) * cameraHeight / screenHeight;
                int height = mHeight * cameraHeight / screenHeight;
                //水平方向(30:border left/right)
                int tw = screenHeight * cameraWidth / cameraHeight;
                int x = (tw - screenWidth) / 2 + QMUIDisplayHelper.dp2px(this, 30);
                x = x * cameraHeight / screenHeight;
                int width = mWidth * cameraHeight / screenHeight;
                // Bitmap.createBitmap throws IllegalArgumentException when the rectangle is
                // negative or runs past the bitmap, which sends control to the width-scaled
                // fallback.
                mBitmap = Bitmap.createBitmap(mBitmap, x, y, width, height);

            } catch (Exception e) {
                //水平方向(30:border left/right)
                int x = QMUIDisplayHelper.dp2px(this, 30) * cameraWidth / screenWidth;
                // Fallback assumes the bitmap fills the screen width, so every value is scaled by
                // cameraWidth/screenWidth and x is just the 30dp margin. If this crop also throws,
                // the outer catch shows the failure toast and the activity stays open.
                int width = mWidth * cameraWidth / screenWidth;
                int y = ((screenHeight - mHeight) / 2 - QMUIDisplayHelper.dp2px(this, 50)) * cameraWidth / screenWidth;
                int height = mHeight * cameraWidth / screenWidth;
                mBitmap = Bitmap.createBitmap(mBitmap, x, y, width, height);
            }
            // File name is the current time in milliseconds, placed in DCIM/Camera on external
            // storage; the same absolute path goes back under RESULT with RESULT_OK.
            String path = System.currentTimeMillis() + ".jpg";
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + path;
            ImageUtil.storeBitmap(new File(path), mBitmap);
            Intent data = new Intent();
            data.putExtra(RESULT, path);
            setResult(Activity.RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the capture from AsyncTask's background executor; the callback stores the frame,
     * stops preview and brings up the cancel and confirm buttons.
     */
    private void capture() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                cameraPreview.capture(new AGLView.CaptureListener() {
                    @Override
                    public void captured(Bitmap bitmap) {
                        mBitmap = bitmap;
                        presenter.stopPreview();
                        mCaptureLayout.startTypeBtnAnimator();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel instead of leaving; with no panel open the activity finishes
        // and the hide call returns at once.
        if (!isBottomFragmentShow) super.onBackPressed();
        hideBottomFragmentIfNeed();
    }

    /**
     * Swipe callbacks from CameraPreview: left and right only show a toast, up opens the filter
     * panel, down closes any panel.
     */
    @Override
    public void leftSlide() {
        Toast.makeText(this, "left", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void rightSlide() {
        Toast.makeText(this, "right", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void topSlide() {
        Toast.makeText(this, "top", Toast.LENGTH_SHORT).show();
        showFilterFragmentIfNeed();
    }

    @Override
    public void bottomSlide() {
        Toast.makeText(this, "down", Toast.LENGTH_SHORT).show();
        hideBottomFragmentIfNeed();
    }

    /**
     * A tap on the preview focuses and closes any open panel.
     */
    @Override
    public void onClick() {
        presenter.autoFocus();
        hideBottomFragmentIfNeed();
    }

    @Override
    public void zoom(float zoomLevel) {
    }

    private void showBeautyFragmentIfNeed() {
        if (isBottomFragmentShow) return;
        isBottomFragmentShow = true;
        bottomContainer.setVisibility(View.VISIBLE);
        // Slides the container up from one own height below (Y from 1 to 0) over 200 ms;
        // setFillAfter keeps it at the end position.
        TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setDuration(200);
        slideInAnimation.setInterpolator(new AccelerateInterpolator());
        bottomContainer.startAnimation(slideInAnimation);
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is found by its class-name tag, so it is added once and then only shown
        // again, keeping its state; commitAllowingStateLoss lets the commit go through even after
        // state has been saved.
        Fragment beautyFragment = manager.findFragmentByTag(BeautyFragment.class.getSimpleName());
        if (beautyFragment == null) {
            beautyFragment = new BeautyFragment();
            manager.beginTransaction().add(R.id.camera_bottom_container, beautyFragment, BeautyFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(beautyFragment).commitAllowingStateLoss();
        }
        ((BeautyFragment) beautyFragment).setBeautyLevelListener(this);
        onBottomFragmentShow();
    }

    /**
     * Same slide-in and add-or-show steps as the beauty panel, but no listener is attached here.
     */
    private void showFilterFragmentIfNeed() {
        if (isBottomFragmentShow) return;
        isBottomFragmentShow = true;
        bottomContainer.setVisibility(View.VISIBLE);
        TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setDuration(200);
        slideInAnimation.setInterpolator(new AccelerateInterpolator());
        bottomContainer.startAnimation(slideInAnimation);
        FragmentManager manager = getSupportFragmentManager();
        Fragment filterFragment = manager.findFragmentByTag(FilterFragment.class.getSimpleName());
        if (filterFragment == null) {
            filterFragment = new FilterFragment();
            manager.beginTransaction().add(R.id.camera_bottom_container, filterFragment, FilterFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(filterFragment).commitAllowingStateLoss();
        }
        onBottomFragmentShow();
    }

    private void hideBottomFragmentIfNeed() {
        if (!isBottomFragmentShow) return;
        // The flag is cleared at once, so a repeat call returns, while the fragments are hidden
        // and the container gone only when the 200 ms slide-out ends.
        isBottomFragmentShow = false;
        TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setDuration(200);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        bottomContainer.startAnimation(slideOutAnimation);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentManager manager = getSupportFragmentManager();
                Fragment filterFragment = manager.findFragmentByTag(FilterFragment.class.getSimpleName());
                // Both fragments are hidden whichever was shown, since the flag does not record
                // which panel is open.
                if (filterFragment != null) manager.beginTransaction().hide(filterFragment).commitAllowingStateLoss();
                Fragment beautyFragment = manager.findFragmentByTag(BeautyFragment.class.getSimpleName());
                if (beautyFragment != null) manager.beginTransaction().hide(beautyFragment).commitAllowingStateLoss();
                onBottomFragmentHide();
                bottomContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void onBottomFragmentShow() {
        // INVISIBLE keeps the capture bar's layout space while a panel covers it.
        mCaptureLayout.setVisibility(View.INVISIBLE);
    }

    private void onBottomFragmentHide() {
        mCaptureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Beauty levels map to presenter filter types: 0 for white, 1 for smooth.
     */
    @Override
    public void onWhiteLevelChange(int level) {
        presenter.changeFilter(0, level);
    }

    @Override
    public void onSmoothLevelChange(int level) {
        presenter.changeFilter(1, level);
    }

    @Override
    public void onStickerShow(boolean show) {
        presenter.showSticker(show);
    }

    @Override
    public void hideBeautyFragment() {
        hideBottomFragmentIfNeed();
    }

    @Override
    public void onFilterApply(Filter filter) {
        presenter.applyLookupFilter(filter);
    }

    @Override
    public void onIntensityChange(int value) {
        presenter.setIntensity(value);
    }

    /**
     * Closes any panel; the returned value is always 0.
     */
    @Override
    public int hideFilterFragment() {
        hideBottomFragmentIfNeed();
        return 0;
    }


    public void finish(View v) {
        finish();
    }

    public void autoFocus(View v) {
        // Exceptions from autofocus are caught and ignored.
        try {
            presenter.autoFocus();
            hideBottomFragmentIfNeed();
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes a focus run still pending from a recent camera switch.
            mCaptureLayout.removeCallbacks(focusRunnable);
        } catch (Exception e) {

        }

    }
}
