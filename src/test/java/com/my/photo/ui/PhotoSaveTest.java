/*
 * Covers the save screen, which prints or saves the composed photo, and the gallery screen that
 * stores it. open() signs in, waits for the "free" config and writes a small JPEG where the save
 * screen expects the composed picture. next() waits for and checks the screen started next, and
 * finalUrl() reads the uploaded URL out of an order intent. The gallery tests load the picture
 * from local and slow remote sources and drive the main looper until the success panel shows.
 */
package com.my.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ads.demo.RewardVideoActivity;
import com.sun.net.httpserver.HttpServer;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.photo.Photo;
import com.zw.zuji.AppTest;
import com.zw.zuji.right.RightsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** The save screen (print, or save by the right to save) and the gallery screen. */
public class PhotoSaveTest extends AppTest {
    /**
     * Set by open() and reused by the gallery tests, so open() must run first in each test.
     */
    private String cacheUrl;

    private PhotoSaveActivity open() throws IOException {
        agree();
        login();
        waitFor(() -> Config.getConfig().has("free"));
        shadowOf(app).clearNextStartedActivities();
        // The parent folder may not exist in a fresh run, so it is created before writing.
        File f = new File(app.getExternalCacheDir(), "image/p_composed");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(200, 280, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        cacheUrl = f.getPath();
        Intent i = new Intent(app, PhotoSaveActivity.class).putExtra("data", GsonUtil.getGson().toJson(Photo.PHOTO_2)).putExtra("cache_url", cacheUrl);
        return Robolectric.buildActivity(PhotoSaveActivity.class, i).setup().visible().get();
    }

    private static Intent next(Activity a, Class<?> screen) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String finalUrl(Intent order) {
        return GsonUtil.getGson().fromJson(order.getStringExtra("data"), Photo.class).finalUrl;
    }

    @Test
    public void printUploadsThePictureOnceForThePrintOrder() throws IOException {
        PhotoSaveActivity a = open();
        ViewGroup.LayoutParams lp = a.findViewById(R.id.ps_image_photo).getLayoutParams();
        // The preview keeps the 35:49 ratio in whole pixels.
        assertEquals(lp.width * 49 / 35, lp.height);
        a.findViewById(R.id.ps_button_print).performClick();
        assertTrue(finalUrl(next(a, PhotoAddPOrderActivity.class)).startsWith("http://127.0.0.1:18080/file/"));
        // The intent is read without waiting, so this second print must start the order form at
        // once, without a second upload.
        a.print(null);
        assertEquals(PhotoAddPOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveGoesToTheGalleryOnlyWithTheRightOrAfterTheAd() throws Exception {
        PhotoSaveActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.ps_text_free).getVisibility());
        // With the default config, save leads to the e-photo order form with an uploaded URL.
        a.save(null);
        assertTrue(finalUrl(next(a, PhotoAddEOrderActivity.class)).startsWith("http://127.0.0.1:18080/file/"));

        // With the "ad" setting, save asks first through a dialog. Its first button leads to the
        // reward video.
        Config.getConfig().put("e_get_right", "ad");
        a.save(null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("观看广告"));
        d.findViewById(com.my.m.R.id.base_dialog_text_button_1).performClick();
        // Running the video screen's lifecycle lets it report back, which leads on to the gallery
        // screen.
        Robolectric.buildActivity(RewardVideoActivity.class, next(a, RewardVideoActivity.class)).setup();
        // the upload took the cache file away: the uploaded copy is the one saved
        assertTrue(next(a, PhotoDoSaveActivity.class).getStringExtra("url").startsWith("http://127.0.0.1:18080/file/"));

        // With the save right granted, save goes straight to the gallery screen with no ad.
        RightsManager.setRight(app, RightsManager.key_save_photo, true);
        a.save(null);
        next(a, PhotoDoSaveActivity.class);
    }

    @Test
    public void galleryStoresThePictureAfterItsDelay() throws IOException {
        open();
        Intent i = new Intent(app, PhotoDoSaveActivity.class).putExtra("data", GsonUtil.getGson().toJson(Photo.PHOTO_2)).putExtra("url", cacheUrl);
        PhotoDoSaveActivity d = Robolectric.buildActivity(PhotoDoSaveActivity.class, i).setup().visible().get();
        View success = d.findViewById(R.id.ps_layout_success);
        assertEquals(View.GONE, success.getVisibility());
        // The panel shows only after the clock has run through the delay, which shown() drives.
        shown(success);
        ArrayList<View> buttons = new ArrayList<>();
        for (String b : new String[]{"去相册查看", "给个好评"}) d.getWindow().getDecorView().findViewsWithText(buttons, b, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, buttons.size());
        // Both buttons must lie wholly inside the window.
        for (View b : buttons) assertTrue(fullyShown(b));
        d.showAlbum(null);
        Intent album = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, album.getAction());
        assertEquals("image/*", album.getType());
        assertTrue(album.getData().toString().startsWith("content://"));
        d.market(null);
        assertEquals("market://details?id=com.zw.zuji", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void galleryWaitsForARemotePictureSlowerThanItsDelay() throws Exception {
        open();
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                // The handler holds each request until the latch opens, so the picture arrives
                // only after the test has let the clock run.
                answer.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] jpg = Files.readAllBytes(Paths.get(cacheUrl));
            ex.sendResponseHeaders(200, jpg.length);
            ex.getResponseBody().write(jpg);
            ex.close();
        });
        slow.start();
        try {
            Intent i = new Intent(app, PhotoDoSaveActivity.class).putExtra("url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/1.jpg");
            View success = Robolectric.buildActivity(PhotoDoSaveActivity.class, i).setup().visible().get().findViewById(R.id.ps_layout_success);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Four seconds of clock have passed but the picture hasn't loaded, so the panel must
            // still be hidden.
            assertEquals(View.GONE, success.getVisibility());
            answer.countDown();
            shown(success);
        } finally {
            // Counting down again is harmless once the latch is at zero. It releases a handler
            // still waiting after a failed assert, so the server can stop.
            answer.countDown();
            slow.stop(0);
        }
    }

    /** Runs the clock on until the success panel shows: the picture is saved once it has loaded. */
    private static void shown(View success) {
        waitFor(() -> {
            // Each poll moves the main looper on by 500 ms, so delayed posts run while waitFor
            // keeps checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return success.getVisibility() == View.VISIBLE;
        });
    }
}
