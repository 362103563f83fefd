// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) CameraPresenter: drives the
// stand-in CameraPreview and its beauty chain (white, smooth, lookup, sticker).
package com.aglframework.smzh.agl_framework.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aglframework.smzh.CombineFilter;
import com.aglframework.smzh.IFilter;
import com.aglframework.smzh.agl_framework.data.Filter;
import com.aglframework.smzh.agl_framework.listener.CameraView;
import com.aglframework.smzh.agl_framework.utils.Utils;
import com.aglframework.smzh.camera.CameraPreview;
import com.aglframework.smzh.filter.LookupFilter;
import com.aglframework.smzh.filter.SmoothFilter;
import com.aglframework.smzh.filter.StickerFilter;
import com.aglframework.smzh.filter.WhiteFilter;

import java.util.ArrayList;
import java.util.List;

public class CameraPresenter {
    private final CameraPreview preview;
    private final WhiteFilter whiteFilter;
    private final SmoothFilter smoothFilter;
    private LookupFilter lookupFilter;
    private StickerFilter stickerFilter;
    private int whiteLevel = 50;
    private int smoothLevel = 50;
    private boolean showSticker;

    public CameraPresenter(CameraPreview preview, CameraView view) {
        this.preview = preview;
        whiteFilter = new WhiteFilter(preview.getContext());
        smoothFilter = new SmoothFilter(preview.getContext());
        updateFilter();
    }

    public void onResume() {
        preview.startPreview();
    }

    public void onPause() {
        preview.stopPreview();
    }

    public void startPreview() {
        preview.startPreview();
    }

    public void stopPreview() {
        preview.stopPreview();
    }

    public void switchCamera() {
        preview.switchCamera();
    }

    /** A fixed frame has nothing to focus. */
    public void autoFocus() {
    }

    /** Type 0 is white, 1 is smooth; levels 0 to 100. */
    public void changeFilter(int type, int level) {
        if (type == 0) whiteLevel = level;
        else if (type == 1) smoothLevel = level;
        updateFilter();
    }

    public void showSticker(boolean show) {
        showSticker = show;
        updateFilter();
    }

    /** Loads newlookupfilter/<name>.png; nothing changes when it is missing. */
    public void applyLookupFilter(Filter filter) {
        Bitmap table = Utils.loadBitmapSync("newlookupfilter/" + filter.getName() + ".png");
        if (table == null) return;
        if (lookupFilter == null) lookupFilter = new LookupFilter(preview.getContext());
        lookupFilter.setBitmap(table);
        updateFilter();
    }

    /** 0 to 100. */
    public void setIntensity(int value) {
        if (lookupFilter == null) return;
        lookupFilter.setIntensity(value / 100f);
        preview.requestRender();
    }

    private void updateFilter() {
        List<IFilter> filters = new ArrayList<>();
        whiteFilter.setWhiteLevel(whiteLevel / 100f);
        if (whiteLevel > 0) filters.add(whiteFilter);
        smoothFilter.setSmoothLevel(smoothLevel / 100f);
        if (smoothLevel > 0) filters.add(smoothFilter);
        if (lookupFilter != null) filters.add(lookupFilter);
        if (showSticker) {
            if (stickerFilter == null) {
                // the library's sticker image, a drawable merged into the app's resources
                Context c = preview.getContext();
                stickerFilter = new StickerFilter(c);
                stickerFilter.setBitmap(BitmapFactory.decodeResource(c.getResources(),
                        c.getResources().getIdentifier("sticker", "drawable", c.getPackageName())));
            }
            filters.add(stickerFilter);
        }
        preview.setFilter(CombineFilter.getCombineFilter(filters));
    }
}
