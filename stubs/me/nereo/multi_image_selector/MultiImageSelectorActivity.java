// Stand-in for multi-image-selector's (me.nereo.multi_image_selector, by nereo) picker screen, built
// in code: a grid of the device's pictures (newest first), led by a camera tile when asked for.
// A tap returns that picture's path in an ArrayList under "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the grid and its items once in onCreate, and a tap, or a saved camera picture, ends the
 * screen at once with that single path, unlike the library's picker, which can also select several
 * pictures and switch folders.
 */
public class MultiImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 100;
    private static final String CAMERA = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> items = new ArrayList<>();
        if (getIntent().getBooleanExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, false)) items.add(CAMERA);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) items.add(c.getString(0));
            c.close();
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                String path = items.get(position);
                if (path.equals(CAMERA)) {
                    TextView tv = new TextView(getContext());
                    tv.setText("拍摄照片");
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundColor(Color.DKGRAY);
                    tv.setTextColor(Color.WHITE);
                    tv.setLayoutParams(new GridView.LayoutParams(size, size));
                    return tv;
                }
                ImageView iv = view instanceof ImageView ? (ImageView) view : new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(new GridView.LayoutParams(size, size));
                Glide.with(iv).load(new File(path)).into(iv);
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items.get(position).equals(CAMERA))
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                else done(items.get(position));
            }
        });
        setContentView(grid);
    }

    /** The camera answers with its small preview picture, kept in the cache folder. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) return;
        // The library instead hands the camera a file to write the full-size picture to; this stub
        // keeps only the preview from this extra.
        Bitmap b = (Bitmap) data.getParcelableExtra("data");
        if (b == null) return;
        File f = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return;
        }
        done(f.getAbsolutePath());
    }

    private void done(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, result));
        finish();
    }
}
