/*
 * Exercises the two photo edit screens with real native drawing. open() writes a blank picture to
 * the cache, starts a screen for a 35×49 mm photo and checks its size labels and the person view's
 * ratio. drag() feeds a down/move/up touch sequence. next() presses the menu item and decodes the
 * picture handed to the save screen. One test covers the plain screen's background tabs,
 * no-background mode and clothes grids. The other covers the GL screen with only two backgrounds
 * and checks its filter output on a checkerboard.
 */
package com.my.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.aglframework.smzh.AGLView;
import com.aglframework.smzh.IFilter;
import com.aglframework.smzh.ISource;
import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.photo.Photo;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The edit screens: rulers, background and clothes choices, "no background", and the composed
 * picture; drawn for real, on the host's default screen (320×470 dp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest extends AppTest {

    /**
     * bgs is the background list given to the Photo; its size decides which tabs and columns the
     * screen shows, as the two tests check.
     */
    private <T extends Activity> T open(Class<T> screen, ArrayList<Integer> bgs) throws IOException {
        File f = new File(app.getCacheDir(), "person.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A blank 300×420 bitmap is enough: these tests check layout and composition, not the
            // person's content.
            Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Photo p = new Photo("二寸照", 35, 49, "无要求", bgs);
        // Both the original and the cut-out path point at the same local file, so the screen can
        // load either one without the backend.
        p.originalUrl = p.imageurl = f.getPath();
        T a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("data", GsonUtil.getGson().toJson(p))).setup().visible().get();
        idle();
        // 35 mm and 49 mm give 413 and 578 px. 49 / 25.4 × 300 ≈ 578.7, so the pixel count is
        // rounded down.
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("413px", "578px", "35mm", "49mm")));
        View person = a.findViewById(R.id.imageurl);
        // Integer division, as in the app: the person view keeps the 35:49 ratio in whole pixels.
        assertEquals(person.getLayoutParams().width * 49 / 35, person.getLayoutParams().height);
        return a;
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Drags v from its middle by dx, dy. */
    private static void drag(View v, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre, in its own coordinates. The events are 10 ms
        // apart so they arrive as one drag.
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** "Next": the made photo, at the size's ratio, goes to the save screen. */
    static Bitmap next(Activity a) {
        shadowOf(a).clickMenuItem(R.id.base);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoSaveActivity.class.getName(), save.getComponent().getClassName());
        Bitmap made = BitmapFactory.decodeFile(save.getStringExtra("cache_url"));
        // The composed bitmap keeps the size's ratio under the same whole-pixel rounding as the
        // preview.
        assertEquals(made.getWidth() * 49 / 35, made.getHeight());
        return made;
    }

    @Test
    public void backgroundsClothesAndNoBackgroundAreComposedForTheSaveScreen() throws IOException {
        PhotoEditActivity a = open(PhotoEditActivity.class, Photo.BGS_ALL);
        GridView bgs = a.findViewById(R.id.pe_grid_background);
        // BGS_ALL fills the grid with 6 entries before any colour tab is picked.
        assertEquals(6, bgs.getAdapter().getCount());
        // The c2 tab swaps the grid's data to the shared BGS_G list, as the item check shows.
        click(a, R.id.pe_text_c2);
        assertEquals(Photo.BGS_G.get(0), bgs.getAdapter().getItem(0));

        ((View) a.findViewById(R.id.p_card_nobg_background).getParent()).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.originalUrl));
        assertEquals(View.INVISIBLE, shown(a, R.id.pe_layout_imageurl));
        // Picking a background again reverses the switch: the cut-out layer returns over the
        // chosen colour.
        bgs.performItemClick(null, 2, 2);
        assertEquals(View.INVISIBLE, shown(a, R.id.originalUrl));
        assertEquals(View.VISIBLE, shown(a, R.id.pe_layout_imageurl));

        click(a, R.id.pe_text_tab_yf);
        idle();
        // Each ruler line, the person and the clothes tabs must lie wholly inside the window on
        // the host's default screen size.
        for (int id : new int[]{R.id.imageurl, R.id.pe_text_t_line, R.id.pe_text_l_line, R.id.pe_text_r_line, R.id.pe_text_b_line, R.id.pe_text_yf1, R.id.pe_text_tab_yf})
            assertTrue(fullyShown(a.findViewById(id)));
        GridView clothes = a.findViewById(R.id.pe_grid_yf);
        // The clothes tabs hold different lists: the first tab shows 11 items, yf3 shows 7 and yf2
        // shows 8.
        assertEquals(11, clothes.getAdapter().getCount());
        // The grid is laid out at the width its params ask for, not squeezed by its parent.
        assertEquals(clothes.getLayoutParams().width, clothes.getWidth());
        assertTrue(fullyShown(clothes.getChildAt(0)));
        click(a, R.id.pe_text_yf3);
        assertEquals(7, clothes.getAdapter().getCount());
        click(a, R.id.pe_text_yf2);
        assertEquals(8, clothes.getAdapter().getCount());
        clothes.performItemClick(null, 1, 1);
        ImageView piece = a.findViewById(R.id.pe_image_yf);
        assertNotNull(piece.getDrawable());
        idle();
        int top = piece.getTop();
        // The move is read back from getTop, so the piece's layout position changes, not only a
        // drawing offset.
        drag(piece, 0, -10); // by its top band: taller
        assertEquals(top - 10, piece.getTop());
        next(a);

        // the grid held the shared grey list: emptying the grid leaves that list as it is
        ((ImageGridAdapter) bgs.getAdapter()).setData(null);
        assertEquals(6, Photo.BGS_G.size());
    }

    @Test
    public void glScreenWithFewBackgroundsHasNoColourTabsAndComposesThroughTheRenderer() throws IOException {
        PhotoEditActivity2 a = open(PhotoEditActivity2.class, Photo.BGS_BW);
        // With only BGS_BW there is nothing to switch between, so the colour tab row is hidden and
        // the grid uses 2 columns.
        assertEquals(View.INVISIBLE, shown(a, R.id.pe_layout_bg_tab));
        assertEquals(2, ((GridView) a.findViewById(R.id.pe_grid_background)).getNumColumns());
        View person = a.findViewById(R.id.imageurl);
        int left = person.getLeft();
        drag(person, 15, 0);
        // A horizontal drag moves the GL person view in layout, so getLeft shifts by the same 15
        // px.
        assertEquals(left + 15, person.getLeft());
        next(a);

        // smoothing alone at full level blurs a one-pixel checkerboard to grey
        AGLView gl = (AGLView) person;
        // A fixed 16×16 source replaces the person, so the filter output can be judged without the
        // picture.
        gl.setRendererSource(new ISource() {
            public IFilter.Frame createFrame() {
                IFilter.Frame f = new IFilter.Frame(0, 0, 16, 16);
                f.bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                // Pixel i is at x = i % 16, y = i / 16, and (i + i / 16) % 2 equals (x + 17y) % 2
                // = (x + y) % 2, which gives a checkerboard: (0,0) black, (1,0) white, (0,1)
                // white.
                for (int i = 0; i < 256; i++) f.bitmap.setPixel(i % 16, i / 16, (i + i / 16) % 2 == 0 ? Color.BLACK : Color.WHITE);
                return f;
            }

            public void destroy() {
            }

            public int getWidth() {
                return 16;
            }

            public int getHeight() {
                return 16;
            }
        });
        OpenGLFilterPresenter beauty = new OpenGLFilterPresenter(gl);
        beauty.changeFilter(0, 0);
        beauty.changeFilter(1, 100);
        Bitmap[] shot = {null};
        // Capture is asynchronous: the callback stores the frame and the wait polls for it.
        gl.capture(b -> shot[0] = b);
        waitFor(() -> shot[0] != null);
        int red = Color.red(shot[0].getPixel(7, 7));
        // An untouched checkerboard would give red 0 or 255 at (7,7). A value between 50 and 205
        // shows that neighbours were mixed in. The red value is the failure message.
        assertTrue("" + red, red > 50 && red < 205);
    }
}
