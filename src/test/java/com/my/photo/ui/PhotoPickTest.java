/*
 * Covers the pick screen and the camera screen, with real drawing so that colours can be checked.
 * open() grants the storage and camera permissions and starts the pick screen for PHOTO_2,
 * optionally going straight to the camera. pickFromAlbum() writes a synthetic grey picture and
 * feeds it back as the album result. edited() reads the Photo handed to the edit screen, and
 * cutOut() downloads its cut-out from the stub. near(), pixel() and tinted() compare colours, and
 * tinted() predicts what a filter table does to a colour. The camera tests check the border ratio,
 * the panels, the filters and the crop of the shot.
 */
package com.my.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;
import com.my.photo.Photo;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendStub;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The pick screen shows the size's facts; a picture from the album or the camera is uploaded, cut
 * out and edited. Drawn for real, so colours can be read off the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickTest extends AppTest {
    /**
     * Backdrop, person and expected blue backdrop colours used to build pictures and check
     * results; all are opaque.
     */
    private static final int GREY = 0xff808080, PERSON = 0xff302820, BLUE = 0xff438edb;

    private PhotoPickActivity open(boolean takePhoto) {
        agree();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // PHOTO_2 is the 35×49 mm size, which is why the border and shot heights below use 578 /
        // 413.
        Intent i = new Intent(app, PhotoPickActivity.class).putExtra("data", GsonUtil.getGson().toJson(Photo.PHOTO_2)).putExtra("take_photo", takePhoto);
        return Robolectric.buildActivity(PhotoPickActivity.class, i).setup().visible().get();
    }

    /** A w×h grey picture, with a dark person shape in its middle when person is set. */
    private PhotoPickActivity pickFromAlbum(int w, int h, boolean person) throws IOException {
        // Width and person flag are in the name, e.g. "album_300true.jpg", so pictures from
        // different calls don't overwrite each other.
        File f = new File(app.getCacheDir(), "album_" + w + person + ".jpg");
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(GREY);
        // The person fills the middle third of the columns from a quarter of the height down to
        // the bottom. For 300×400 that is x 100..199, y 100..399. The loop condition also skips
        // the fill when person is false.
        for (int y = h / 4; person && y < h; y++)
            for (int x = w / 3; x < w * 2 / 3; x++) b.setPixel(x, y, PERSON);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        PhotoPickActivity a = open(false);
        // The null argument stands in for the tapped view. The call must start the multi-image
        // picker, whose result is then delivered by hand as a one-path list.
        a.goToAlbum(null);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(f.getPath()))));
        return a;
    }

    private static Photo edited(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        return GsonUtil.getGson().fromJson(edit.getStringExtra("data"), Photo.class);
    }

    /** The cut-out person that the backend answered for p. */
    private static Bitmap cutOut(Photo p) throws IOException {
        // imageurl is an http URL on the stub, so a plain URL stream fetches it.
        try (InputStream in = new URL(p.imageurl).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean near(int colour, int expected) {
        // Compares blue, green and red (shifts 0, 8, 16), each within 12, to allow for JPEG loss.
        // Alpha is not compared.
        for (int s = 0; s < 24; s += 8)
            if (Math.abs((colour >> s & 255) - (expected >> s & 255)) > 12) return false;
        return true;
    }

    @Test
    public void albumPictureIsUploadedCutOutAndEditedOnTheChosenBackground() throws IOException {
        PhotoPickActivity a = pickFromAlbum(300, 400, true);
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(
                "冲印尺寸：35×49mm", "像素尺寸：413×578px", "分辨率：300DPI", "文件大小：无要求")));
        assertEquals(6, ((GridView) a.findViewById(R.id.pp_grid_bg_color)).getAdapter().getCount());
        Photo p = edited(a);
        assertEquals("二寸照", p.name);
        assertTrue(p.originalUrl.startsWith("http://127.0.0.1:18080/file/"));
        Bitmap cut = cutOut(p);
        // Column 5 lies left of the person's band (100..199), so the backdrop there is cut away to
        // full transparency. (150, 300) is inside the person and keeps its colour.
        assertEquals(0, Color.alpha(cut.getPixel(5, 200)));
        assertTrue(near(cut.getPixel(150, 300), PERSON));

        Intent i = new Intent(app, PhotoEditActivity.class).putExtra("data", GsonUtil.getGson().toJson(p));
        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class, i).setup().visible().get();
        ImageView person = edit.findViewById(R.id.imageurl);
        waitFor(() -> person.getDrawable() != null);
        GridView bgs = edit.findViewById(R.id.pe_grid_background);
        // Item 1 is picked first so that the final pick of item 0 changes the selection.
        bgs.performItemClick(bgs.getChildAt(1), 1, 1);
        bgs.performItemClick(bgs.getChildAt(0), 0, 0); // blue
        Bitmap made = PhotoEditTest.next(edit);
        // Column 2 at mid-height is backdrop, so it shows the chosen blue. The centre at three
        // quarters of the height is person.
        assertTrue(near(made.getPixel(2, made.getHeight() / 2), BLUE));
        assertTrue(near(made.getPixel(made.getWidth() / 2, made.getHeight() * 3 / 4), PERSON));
    }

    @Test
    public void pictureWithoutAPersonSaysSo() throws IOException {
        // 60 px is too small to find a face, and 300 px of plain grey has no person. Each case
        // must end with the toast and no started screen.
        for (int side : new int[]{60, 300}) { // too small; nothing but background
            // Resetting clears the previous loop's toast, so the wait can't pass on a stale one.
            ShadowToast.reset();
            PhotoPickActivity a = pickFromAlbum(side, side, false);
            waitFor(() -> "未检测到人像".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void failedUploadSaysSoAndClosesItsWaitDialog() throws IOException {
        pickFromAlbum(300, 400, true);
        // The stub is stopped after the pick, so the upload started by the result fails.
        server.stop();
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stub is started again on the port the app's URLs use, for the tests that follow.
        server = BackendStub.start(18080);
    }

    /** The shown seek bar under v. */
    private static SeekBar seekBar(View v) {
        // A hidden view returns null at once, which prunes hidden subtrees. The search is
        // depth-first and returns the first shown SeekBar.
        if (!v.isShown()) return null;
        if (v instanceof SeekBar) return (SeekBar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SeekBar s = seekBar(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /** The pixel of v at x, y as drawn. */
    private static int pixel(View v, int x, int y) {
        // Draws v into a fresh bitmap of its own size, so x and y must lie inside the view.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /**
     * What a filter table makes of c: its 64 steps a channel of the identity table, red moved up by
     * shift and blue down (warm 40, cool -40), clamped.
     */
    private static int tinted(int c, int shift) {
        int[] v = new int[3];
        // Loop step i picks red, green then blue (shifts 16, 8, 0). Integer division keeps 64
        // steps, and the float division maps back to 0..255 with rounding. For 128: 128 × 63 / 255
        // = 31, then 31 × 255 / 63 ≈ 125.5, which rounds to 125.
        for (int i = 0; i < 3; i++) v[i] = Math.round((c >> 16 - 8 * i & 255) * 63 / 255 * 255 / 63f);
        // For GREY with warm (+40): red 125 + 40 = 165, green 125, blue 125 − 40 = 85. Red and
        // blue are clamped to 0..255.
        return Color.rgb(Math.max(0, Math.min(255, v[0] + shift)), v[1], Math.max(0, Math.min(255, v[2] - shift)));
    }

    @Test
    public void cameraShotIsCroppedToThePhotoRatioFilteredAndUploaded() throws IOException {
        PhotoPickActivity pick = open(true);
        // Opened with take_photo set, the pick screen starts the camera at once. That intent is
        // reused to build the camera screen and later to deliver its result.
        Intent camera = shadowOf(pick).getNextStartedActivity();
        MeYanCameraActivity c = Robolectric.buildActivity(MeYanCameraActivity.class, camera).setup().visible().get();
        int w = QMUIDisplayHelper.getScreenWidth(c) - QMUIDisplayHelper.dp2px(c, 60);
        // The border is the screen width less 60 dp, with its height at the photo's 578:413 ratio
        // in whole pixels.
        assertEquals(w * 578 / 413, c.findViewById(R.id.camera_view_border).getLayoutParams().height);

        View panels = c.findViewById(R.id.camera_bottom_container), preview = c.findViewById(R.id.camera_preview);
        ViewGroup bar = c.findViewById(com.my.m.R.id.capture_layout);
        for (int id : new int[]{R.id.iv_camera_beauty, R.id.iv_camera_filter}) {
            c.findViewById(id).performClick();
            idle();
            // While the beauty or filter panel is open, the capture bar is hidden.
            assertEquals(View.INVISIBLE, bar.getVisibility());
            long t = SystemClock.uptimeMillis(); // a tap on the preview closes the panel
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.GONE, panels.getVisibility());
        }

        // the filter panel lists the two tables; each tints backdrop and person alike, the bar mixes the tint
        int hx = preview.getWidth() / 2, hy = preview.getHeight() * 38 / 100; // the head's centre
        // Unfiltered colours of the backdrop corner and the head, taken before any filter, as
        // bases for tinted().
        int plain = pixel(preview, 2, 2), head = pixel(preview, hx, hy);
        c.findViewById(R.id.iv_camera_filter).performClick();
        idle();
        assertTrue(texts(panels).containsAll(Arrays.asList("cool", "warm")));
        // Warm is applied first and cool last, so cool stays selected for the strength and shot
        // checks that follow.
        for (String name : new String[]{"warm", "cool"}) {
            for (View v : panels.getTouchables())
                if (texts(v).contains(name)) v.performClick();
            idle();
            int shift = name.equals("warm") ? 40 : -40;
            // The preview must match the table exactly, not just come near it: each colour maps
            // through the table unchanged by anything else.
            assertEquals(tinted(plain, shift), pixel(preview, 2, 2));
            assertEquals(tinted(head, shift), pixel(preview, hx, hy));
        }
        SeekBar intensity = seekBar(panels);
        intensity.setProgress(50);
        idle();
        int half = pixel(preview, 2, 2);
        // At half strength the colour is neither the plain colour nor full cool, which shows that
        // the bar mixes the two. Setting it back to 100 gives a full-cool shot.
        assertTrue(half != plain && half != tinted(plain, -40));
        intensity.setProgress(100);
        idle();

        // the capture bar holds tip, shutter, cancel, confirm
        View shutter = bar.getChildAt(1), cancel = bar.getChildAt(2), confirm = bar.getChildAt(3);
        shutter.performClick();
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        // Cancel after a shot brings back the shutter, so a second shot can be taken.
        cancel.performClick();
        assertEquals(View.VISIBLE, shutter.getVisibility());
        shutter.performClick();
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        Bitmap shot = BitmapFactory.decodeFile(result.getStringExtra("RESULT"));
        // The result is cropped to the border: w wide and w × 578 / 413 high, as the border was
        // laid out.
        assertEquals(w, shot.getWidth());
        assertEquals(w * 578 / 413, shot.getHeight());
        assertTrue(near(shot.getPixel(2, 2), tinted(plain, -40)));

        // shot through cool at full strength: the person is cut out of the tinted backdrop
        shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, result);
        Photo p = edited(pick);
        assertTrue(p.originalUrl.startsWith("http://127.0.0.1:18080/file/"));
        Bitmap cut = cutOut(p);
        // The corner at (2, 2) is tinted backdrop and must be cut to full transparency. The bottom
        // middle is person and keeps the cool-tinted head colour.
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertTrue(near(cut.getPixel(cut.getWidth() / 2, cut.getHeight() - 2), tinted(head, -40)));
    }

    @Test
    public void shotOfAnotherShapeThanThePreviewIsCroppedToTheBorder() throws Exception {
        MeYanCameraActivity c = Robolectric.buildActivity(MeYanCameraActivity.class, shadowOf(open(true)).getNextStartedActivity()).setup().visible().get();
        // sh is the preview's laid-out height, which the shot is scaled against.
        int sw = QMUIDisplayHelper.getScreenWidth(c), sh = c.findViewById(R.id.camera_preview).getHeight();
        // twice the preview's height and four screens wide: the preview shows its grey middle half
        Bitmap wide = Bitmap.createBitmap(4 * sw, 2 * sh, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        for (int y = 0; y < 2 * sh; y++)
            for (int x = sw; x < 3 * sw; x++) wide.setPixel(x, y, GREY);
        ViewGroup bar = c.findViewById(com.my.m.R.id.capture_layout);
        bar.getChildAt(1).performClick();
        waitFor(() -> bar.getChildAt(3).getVisibility() == View.VISIBLE);
        // The captured bitmap is swapped by reflection after the shutter but before confirm, so
        // the crop on confirm runs on the wide picture.
        Field shot = MeYanCameraActivity.class.getDeclaredField("mBitmap");
        shot.setAccessible(true);
        shot.set(c, wide);
        bar.getChildAt(3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(c).getResultIntent().getStringExtra("RESULT"));
        int w = sw - QMUIDisplayHelper.dp2px(c, 60);
        // The bitmap is twice the preview's height, so the crop is at twice the border's size. 2w
        // is less than the grey band's 2sw, because w = sw − 60 dp.
        assertEquals(2 * w, cropped.getWidth());
        assertEquals(2 * (w * 578 / 413), cropped.getHeight());
        assertTrue(near(cropped.getPixel(0, 0), GREY) && near(cropped.getPixel(2 * w - 1, cropped.getHeight() - 1), GREY));
    }
}
