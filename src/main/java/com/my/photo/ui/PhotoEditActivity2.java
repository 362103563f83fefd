/*
 * Shows a photo for editing against a chosen background and an optional overlay image, then saves
 * the combined picture. onCreate turns the JSON "data" extra into mPhoto, and onDataRefresh builds
 * every view from it: print-ratio sizing, an OpenGL source for the edited image, and two image
 * grids. changeBg and noBg share mCurBg, where -100 means "no background, show the original". They
 * switch which of the two image views is visible and copy its bounds across. noYf and the overlay
 * grid share mCurYf in the same way. savePhoto captures the GL view, draws the visible layers onto
 * one bitmap, writes it to the external cache and passes the path on to PhotoSaveActivity.
 */
package com.my.photo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aglframework.smzh.AGLView;
import com.aglframework.smzh.IFilter;
import com.aglframework.smzh.ISource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.FileUtils;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.DragScaleAglView;
import com.lf.view.tools.DragScaleView;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.ui.BaseTitleActivity;

import java.io.IOException;
import java.util.UUID;

public class PhotoEditActivity2 extends BaseTitleActivity {
    private Photo mPhoto;
    private String mCacheUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_photo_edit2);

        // A missing or empty extra ends the activity before mPhoto is set, so every later method
        // can rely on mPhoto being non-null.
        String data = getIntent().getStringExtra("data");
        if(TextUtils.isEmpty(data)){
            finish();
            return;
        }
        mPhoto = GsonUtil.getGson().fromJson(data, Photo.class);

        onDataRefresh();

        DataCollect.getInstance(getContext()).addEvent(getActivity(),"order_edit_photo");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base, menu);
        // Reuses the shared base menu: its first item is retitled and its icon removed, and the
        // matching id in onOptionsItemSelected starts the save.
        menu.getItem(0).setTitle("下一步").setIcon(null);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.base) {
            savePhoto();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDataRefresh() {
        ((TextView) findViewById(R.id.pe_text_l_line)).setText(mPhoto.pxH + "px");
        ((TextView) findViewById(R.id.pe_text_t_line)).setText(mPhoto.pxW + "px");
        ((TextView) findViewById(R.id.pe_text_r_line)).setText(mPhoto.printH + "mm");
        ((TextView) findViewById(R.id.pe_text_b_line)).setText(mPhoto.printW + "mm");

        ImageView iv = findViewById(R.id.originalUrl);
        Bean2View.showView(getContext(), mPhoto.originalUrl, iv);
        ViewGroup.LayoutParams ivLp = iv.getLayoutParams();
        // Keeps the print aspect ratio with integer math. For example, width 600, printH 35 and
        // printW 25 give 600 * 35 / 25 = 840 px.
        ivLp.height = ivLp.width * mPhoto.printH / mPhoto.printW;
        iv.setLayoutParams(ivLp);

        DragScaleAglView imageView = findViewById(R.id.imageurl);
        imageView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = lp.width * mPhoto.printH / mPhoto.printW;
        imageView.setLayoutParams(lp);

        // Glide loads the bitmap asynchronously, so the GL view has no source until
        // onResourceReady runs. A save started before then captures whatever the view has drawn so
        // far.
        Glide.with(getContext()).asBitmap().load(mPhoto.imageurl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                imageView.setRendererSource(new ISource() {
                    IFilter.Frame frame;

                    @Override
                    public IFilter.Frame createFrame() {
                        // Uploads the bitmap as a GL texture, using nearest filtering when
                        // shrinking, linear when enlarging, and clamping at the edges.
                        int mTextureId = OpenGLUtils.createTexture(resource, GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

                        // The frame takes the view's layout size rather than the bitmap's pixel
                        // size, so the texture is stretched to fill the view.
                        frame = new IFilter.Frame(0, mTextureId, getWidth(), getHeight());
                        return frame;
                    }

                    @Override
                    public void destroy() {

                    }

                    @Override
                    public int getWidth() {
                        return lp.width;
                    }

                    @Override
                    public int getHeight() {
                        return lp.height;
                    }
                });
                new OpenGLFilterPresenter(imageView);

            }
        });

        imageView.setVisibility(View.VISIBLE);

        // The side rulers follow the height of the edited image
        RelativeLayout v_l = findViewById(R.id.pe_layout_l_line);
        ViewGroup.LayoutParams lpL = v_l.getLayoutParams();
        lpL.height = lp.width * mPhoto.printH / mPhoto.printW;
        v_l.setLayoutParams(lpL);

        RelativeLayout v_r = findViewById(R.id.pe_layout_r_line);
        ViewGroup.LayoutParams lpR = v_r.getLayoutParams();
        lpR.height = lp.width * mPhoto.printH / mPhoto.printW;
        v_r.setLayoutParams(lpR);

        if(!mPhoto.bgIcons.equals(Photo.BGS_ALL)){
            findViewById(R.id.pe_layout_bg_tab).setVisibility(View.INVISIBLE);
        }

        View v = findViewById(R.id.pe_layout_bgs);
        ViewGroup.LayoutParams lpBgs = v.getLayoutParams();
        // Sizes the background strip as a share of the screen in sevenths: one cell per icon plus
        // one for the "none" cell. For example, a 1080 px screen with 5 icons gives 1080 * 6 / 7 =
        // 925 px.
        lpBgs.width = QMUIDisplayHelper.getScreenWidth(this) * (mPhoto.bgIcons.size() + 1) / 7;
        v.setLayoutParams(lpBgs);


        v = findViewById(R.id.pe_layout_no_bg);
        GridView gv = findViewById(R.id.pe_grid_background);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) v.getLayoutParams();
        // The weight equals the icon count, so the "none" cell and each grid column take about
        // equal space.
        lp2.weight = mPhoto.bgIcons.size();
        v.setLayoutParams(lp2);

        gv.setNumColumns(mPhoto.bgIcons.size());
        ImageGridAdapter adapter = new ImageGridAdapter(this, 6);
        adapter.setData(mPhoto.bgIcons);
        gv.setAdapter(adapter);
        // Starts with the first background selected, so bgIcons must hold at least one entry or
        // get(0) throws.
        changeBg(mPhoto.bgIcons.get(0));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeBg(adapter.getItem(position));
                DataCollect.getInstance(getContext()).addEvent(getActivity(),"click_edit_change_bg");
            }
        });

        v = findViewById(R.id.pe_layout_no_yf);
        lp2 = (LinearLayout.LayoutParams) v.getLayoutParams();
        lp2.weight=6;
        v.setLayoutParams(lp2);

        gv = findViewById(R.id.pe_grid_yf);
        ViewGroup.LayoutParams lpYf = gv.getLayoutParams();
        // Uses the same sevenths rule as the background strip, with the YFS_MAN list that the grid
        // shows first.
        lpYf.width= QMUIDisplayHelper.getScreenWidth(this)*(Photo.YFS_MAN.size()+1)/7;
        gv.setLayoutParams(lpYf);
        gv.setNumColumns(Photo.YFS_MAN.size());
        ImageGridAdapter adapter2 = new ImageGridAdapter(this, 6);
        adapter2.setData(Photo.YFS_MAN);
        gv.setAdapter(adapter2);
        adapter2.imageHeightDp=40;
        adapter2.imageWidthDp=40;
        // Clears any overlay at start-up; noYf ignores its argument, so null is passed.
        noYf(null);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen id so that changYfGrid can keep it highlighted after the list
                // is swapped.
                mCurYf=adapter2.getItem(position);
                adapter2.select(mCurYf);
                DragScaleView ds = findViewById(R.id.pe_image_yf);
                ds.setImageResource(adapter2.getItem(position));
                findViewById(R.id.p_card_noyf_background).setVisibility(View.INVISIBLE);
                DataCollect.getInstance(getContext()).addEvent(getActivity(),"click_edit_change_yifu");
            }
        });

    }

    /**
     * Id or color of the current background, or -100 when no background is shown. It stays 0 until
     * changeBg or noBg first assigns it.
     */
    int mCurBg;

    private void changeBg(int color) {
        DragScaleAglView imageView = findViewById(R.id.imageurl);
        View imageLayout = findViewById(R.id.pe_layout_imageurl);

        // Only when leaving the "no background" state: hides the original, shows the edited layout
        // and lays the GL view out at the original's current bounds, so its position carries over.
        if (mCurBg == -100) {
            ImageView originalView = findViewById(R.id.originalUrl);
            originalView.setVisibility(View.INVISIBLE);
            imageLayout.setVisibility(View.VISIBLE);

            imageView.superLayout(originalView.getLeft(), originalView.getTop(), originalView.getRight(), originalView.getBottom());
        }
        GridView gv = findViewById(R.id.pe_grid_background);
        ImageGridAdapter adapter = (ImageGridAdapter) gv.getAdapter();
        adapter.select(color);
        findViewById(R.id.p_card_nobg_background).setVisibility(View.INVISIBLE);

        mCurBg = color;
        // Grid values may be drawable resource ids or raw colors. An int that is not a resource
        // makes setBackgroundResource throw, and the value is then applied as a color instead.
        try {
            imageLayout.setBackgroundResource(color);
        } catch (Exception e) {
            imageLayout.setBackgroundColor(color);
        }
    }

    /**
     * Handles the three background category labels. It highlights the tapped label, resets the
     * other two, and loads that category into the same grid.
     */
    public void changColorGrid(View v) {
        ((TextView) v).setTextColor(getResources().getColor(R.color.main));
        TextView tc1 = findViewById(R.id.pe_text_c1);
        TextView tc2 = findViewById(R.id.pe_text_c2);
        TextView tc3 = findViewById(R.id.pe_text_c3);
        GridView gv = findViewById(R.id.pe_grid_background);
        ImageGridAdapter adapter = (ImageGridAdapter) gv.getAdapter();
        if (R.id.pe_text_c1 == v.getId()) {
            tc2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            tc3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            adapter.setData(mPhoto.bgIcons);
        } else if (R.id.pe_text_c2 == v.getId()) {
            tc1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            tc3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            adapter.setData(Photo.BGS_G);
        } else if (R.id.pe_text_c3 == v.getId()) {
            tc1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            tc2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            adapter.setData(Photo.BGS_C);
        }

        // Re-marks the current background so its highlight survives the list swap whenever the new
        // list contains it.
        adapter.select(mCurBg);
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches between the overlay panel and the background panel. Only the two tab ids are
     * handled; any other view only has its text recolored.
     */
    public void chaneTab(View v) {
        ((TextView) v).setTextColor(getResources().getColor(R.color.main));
        if (R.id.pe_text_tab_yf == v.getId()) {
            TextView tc1 = findViewById(R.id.pe_text_tab_bg);
            tc1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            findViewById(R.id.pe_layout_yfs).setVisibility(View.VISIBLE);
            findViewById(R.id.pe_layout_bgs_main).setVisibility(View.INVISIBLE);
        } else if (R.id.pe_text_tab_bg == v.getId()) {
            TextView tc1 = findViewById(R.id.pe_text_tab_yf);
            tc1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            findViewById(R.id.pe_layout_yfs).setVisibility(View.INVISIBLE);
            findViewById(R.id.pe_layout_bgs_main).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like changColorGrid for the overlay grid, choosing among YFS_MAN, YFS_WOMAN and
     * YFS_CHILD and keeping mCurYf highlighted.
     */
    public void changYfGrid(View v) {
        ((TextView)v).setTextColor(getResources().getColor(R.color.main));
        TextView tc1 = findViewById(R.id.pe_text_yf1);
        TextView tc2 = findViewById(R.id.pe_text_yf2);
        TextView tc3 = findViewById(R.id.pe_text_yf3);
        GridView gv = findViewById(R.id.pe_grid_yf);
        ImageGridAdapter adapter = (ImageGridAdapter) gv.getAdapter();
        if (R.id.pe_text_yf1 == v.getId()) {
            tc2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            tc3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            adapter.setData(Photo.YFS_MAN);
        } else if (R.id.pe_text_yf2 == v.getId()) {
            tc1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            tc3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            adapter.setData(Photo.YFS_WOMAN);
        } else if (R.id.pe_text_yf3 == v.getId()) {
            tc1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            tc2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
            adapter.setData(Photo.YFS_CHILD);
        }

        adapter.select(mCurYf);
        adapter.notifyDataSetChanged();

    }

    /**
     * Reverses changeBg: select(-1) clears the grid highlight. The swap runs only once, so
     * repeated taps do not copy bounds again.
     */
    public void noBg(View v) {
        GridView gv = findViewById(R.id.pe_grid_background);

        ImageGridAdapter adapter = (ImageGridAdapter) gv.getAdapter();
        adapter.select(-1);
        DragScaleAglView imageIV = findViewById(R.id.imageurl);
        View imageLayout = findViewById(R.id.pe_layout_imageurl);
        DragScaleView originalIV = findViewById(R.id.originalUrl);
        if (mCurBg != -100) {
            originalIV.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.INVISIBLE);
            // Moves the original view to where the GL view currently sits, so the user's placement
            // is kept when the background is removed.
            originalIV.superLayout(imageIV.getLeft(), imageIV.getTop(), imageIV.getRight(), imageIV.getBottom());
            mCurBg = -100;
        }
        findViewById(R.id.p_card_nobg_background).setVisibility(View.VISIBLE);
    }

    /**
     * Resource id of the chosen overlay, or -100 when none is shown.
     */
    int mCurYf;

    public void noYf(View v) {
        GridView gv = findViewById(R.id.pe_grid_yf);
        ImageGridAdapter adapter = (ImageGridAdapter) gv.getAdapter();
        adapter.select(-1);

        ImageView iv = findViewById(R.id.pe_image_yf);
        iv.setImageDrawable(null);
        findViewById(R.id.p_card_noyf_background).setVisibility(View.VISIBLE);

        mCurYf=-100;
    }

    /**
     * Registers the capture listener first, then asks for a render, so the next frame drawn is
     * delivered to captured().
     */
    private void savePhoto() {
        DragScaleAglView imageView = findViewById(R.id.imageurl);
        imageView.capture(new AGLView.CaptureListener() {
            @Override
            public void captured(Bitmap capturedBitmap) {
                // 合成所有的Bitmap。
                mCacheUrl = getContext().getExternalCacheDir() + "/image/p_" + UUID.randomUUID().toString();
                View imageLayout = findViewById(R.id.pe_layout_imageurl);
                // The result has the size of the image layout, and RGB_565 keeps no alpha, so
                // transparent areas do not carry into the saved file.
                Bitmap photo = Bitmap.createBitmap(imageLayout.getWidth(), imageLayout.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(photo);
                // With no background the original layout is drawn instead, because the edited
                // layout is hidden in that state.
                if (mCurBg == -100) {
                    View originalIV = findViewById(R.id.pe_layout_originalUrl);
                    originalIV.draw(canvas);
                } else
                    imageLayout.draw(canvas);

                // Layers are drawn bottom to top: background, then the captured GL image at the
                // origin, then the overlay layout last so it stays on top.
                canvas.drawBitmap(capturedBitmap, 0, 0, new Paint());
                findViewById(R.id.pe_layout_yf).draw(canvas);
                try {
                    // A failure here stops the save with a message.
                    FileUtils.createFile(mCacheUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "保存失败，请重新尝试", Toast.LENGTH_LONG).show();
                    return;
                }
                BitmapUtils.saveBitmap(photo, mCacheUrl);
                // Recycled only after saveBitmap has written it, so the bitmap must not be used
                // after this line.
                photo.recycle();

                Intent i = new Intent(getContext(), PhotoSaveActivity.class);
                // The next screen gets the photo data again plus the path of the composed file.
                i.putExtra("data", GsonUtil.getGson().toJson(mPhoto));
                i.putExtra("cache_url", mCacheUrl);
                PhotoEditActivity2.this.startActivity(i);
            }
        });
        imageView.requestRender();
    }
}
