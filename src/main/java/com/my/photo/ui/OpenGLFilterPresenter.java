/*
 * Builds the GL filter chain shown by an AGLView from two beauty levels, an optional lookup filter
 * and an optional sticker. changeFilter and showSticker always, and applyLookupFilter when its
 * bitmap loads, store their value and call updateFilter, which rebuilds the list and sets one
 * combined filter on the view. setIntensity instead adjusts the existing lookup filter in place.
 * Levels start at 50 and are divided by 100 before they reach a filter.
 */
package com.my.photo.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aglframework.smzh.AGLView;
import com.aglframework.smzh.CombineFilter;
import com.aglframework.smzh.IFilter;
import com.aglframework.smzh.agl_framework.data.Filter;
import com.aglframework.smzh.agl_framework.utils.Utils;
import com.aglframework.smzh.filter.LookupFilter;
import com.aglframework.smzh.filter.SmoothFilter;
import com.aglframework.smzh.filter.StickerFilter;
import com.aglframework.smzh.filter.WhiteFilter;
import com.my.app.R;

import java.util.ArrayList;
import java.util.List;

public class OpenGLFilterPresenter {

    private AGLView aglView;

    private boolean showSticker;
    private int whiteLevel;
    private int smoothLevel;
    private int warpEyesLevel;
    /**
     * Reused list, cleared and refilled on each rebuild.
     */
    private List<IFilter> filters = new ArrayList<>();
    private WhiteFilter whiteFilter;
    private SmoothFilter smoothFilter;
    private StickerFilter stickerFilter;
    private LookupFilter lookupFilter;

    public OpenGLFilterPresenter(AGLView aglView) {
        this.aglView = aglView;

        whiteLevel = 50;
        smoothLevel = 50;
        warpEyesLevel = 50;
        // Builds the first chain at once, so the view starts with white and smooth at 0.5.
        updateFilter();
    }

    /**
     * Type 0 sets white, 1 smooth, 3 warpEyesLevel; any other type changes no level but still
     * rebuilds the chain.
     */
    public void changeFilter(int filterType, int value) {
        switch (filterType) {
            case 0:
                whiteLevel = value;
                break;
            case 1:
                smoothLevel = value;
                break;
            case 3:
                warpEyesLevel = value;
                break;
        }
        updateFilter();
    }

    public void applyLookupFilter(Filter filter) {
        // The lookup filter is created on first use even if the bitmap below fails to load; from
        // then on updateFilter includes it.
        if (lookupFilter == null) {
            lookupFilter = new LookupFilter(aglView.getContext());
        }
        // The table image path is newlookupfilter/<filter name>.png; on a null bitmap the filter
        // keeps its previous table and no rebuild runs.
        Bitmap lookupBitmap = Utils.loadBitmapSync("newlookupfilter/" + filter.getName() + ".png");
        if (lookupBitmap != null) {
            lookupFilter.setBitmap(lookupBitmap);
            updateFilter();
        }
    }

    public void setIntensity(int intensity) {
        // Scales 0-100 to 0-1, e.g. 75 becomes 0.75; before any lookup filter exists the call does
        // nothing.
        if (lookupFilter != null) lookupFilter.setIntensity((float) intensity / 100);
    }

    public void showSticker(boolean show) {
        this.showSticker = show;
        updateFilter();
    }

    /**
     * Chain order is white, smooth, then lookup, then sticker on top. White and smooth are left out
     * at level 0. Each filter is created once and then reused.
     */
    private void updateFilter() {
        filters.clear();
        if (whiteLevel > 0) {
            if (whiteFilter == null) whiteFilter = new WhiteFilter(aglView.getContext());
            whiteFilter.setWhiteLevel((float) whiteLevel / 100);
            filters.add(whiteFilter);
        }
        if (smoothLevel > 0) {
            if (smoothFilter == null) smoothFilter = new SmoothFilter(aglView.getContext());
            smoothFilter.setSmoothLevel((float) smoothLevel / 100);
            filters.add(smoothFilter);
        }
        if (lookupFilter != null) filters.add(lookupFilter);
        if (showSticker) {
            if (stickerFilter == null) {
                stickerFilter = new StickerFilter(aglView.getContext());
                // The sticker bitmap is decoded only when the filter is first created.
                stickerFilter.setBitmap(BitmapFactory.decodeResource(aglView.getContext().getResources(), R.drawable.sticker));
            }
            filters.add(stickerFilter);
        }
        // The combined filter always replaces the view's current one, including when the list is
        // empty.
        aglView.setFilter(CombineFilter.getCombineFilter(filters));
    }

}
