/*
 * Feeds a list of drawable resource ids to a list or grid view, inflating one item layout per cell
 * and marking at most one selected id with a visible indicator card. setData replaces the list and
 * clears the selection, select replaces the selection, and both refresh the cells through
 * notifyDataSetChanged. Optional dp sizes from setImageSize and setLineH are turned into even
 * pixel sizes when a ViewHolder is built, so they reach only cells inflated after those calls.
 */
package com.my.photo.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Resource ids shown by the grid; setData stores the caller's own list here rather than a
     * copy.
     */
    private List<Integer> mImages = new ArrayList<>();
    /**
     * Ids whose cells show the indicator card; select keeps this to a single entry.
     */
    private List<Integer> mSelectedImages = new ArrayList<>();

    final int mGridWidth;

    public ImageGridAdapter(Context context, int columnCount) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int width;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }

        mGridWidth = width / columnCount;
    }

    public void select(Integer imageBean) {
        // Clearing first leaves the given id as the only selection, so calling select with another
        // id moves the indicator instead of adding a second one.
        mSelectedImages.clear();
        if (mSelectedImages.contains(imageBean)) {
            mSelectedImages.remove(imageBean);
        } else {
            mSelectedImages.add(imageBean);
        }
        notifyDataSetChanged();
    }

    public void setData(List<Integer> imageBeanList) {
        mSelectedImages.clear();

        // A null or empty list becomes a fresh empty list, so getCount returns 0 instead of
        // failing on null.
        if (imageBeanList != null && imageBeanList.size() > 0) {
            mImages = imageBeanList;
        } else {
            mImages = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Integer getItem(int i) {

        return mImages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so the same resource id can get a different id after the
        // list changes.
        return i;
    }

    /**
     * Sizes in dp read by the ViewHolder constructor; 0 leaves the sizes from the layout file in
     * place.
     */
    int imageWidthDp;
    int imageHeightDp;
    int lineHeightDp;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New cells get a ViewHolder that stores itself as the view's tag; recycled cells read it
        // back and keep the sizes applied when they were first built.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.p_item_background, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null)
            holder.bindData(getItem(position));
        return convertView;
    }

    /**
     * Call before the grid creates its cells, because cells that are already inflated keep their
     * earlier size.
     */
    public void setImageSize(int wDp,int hDp){
        imageWidthDp = wDp;
        imageHeightDp = hDp;
    }

    public void setLineH(int hDp){
        lineHeightDp = hDp;
    }

    class ViewHolder {
        ImageView image;
        CardView indicator;
        CardView cardView;
        CardView outlineView;

        ViewHolder(View convertView) {
            image = convertView.findViewById(R.id.p_image_background);
            indicator = convertView.findViewById(R.id.p_card_background);
            cardView = convertView.findViewById(R.id.p_card_mask);
            outlineView = convertView.findViewById(R.id.p_card_outline);
            convertView.setTag(this);

            // Only the height decides whether custom sizes apply. Each size is converted to px and
            // rounded down to an even number by /2*2, e.g. 75px becomes 74, so width/2 gives a
            // whole radius of 37 and a square card is drawn as a circle.
            if(imageHeightDp != 0){
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.width = QMUIDisplayHelper.dp2px(convertView.getContext(),imageWidthDp) / 2 * 2;
                layoutParams.height = QMUIDisplayHelper.dp2px(convertView.getContext(),imageHeightDp) /2 * 2;
                image.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
                cardParams.width = QMUIDisplayHelper.dp2px(convertView.getContext(),imageWidthDp) / 2 * 2;
                cardParams.height = QMUIDisplayHelper.dp2px(convertView.getContext(),imageHeightDp) / 2 * 2;
                cardView.setLayoutParams(cardParams);
                cardView.setRadius(layoutParams.width / 2);

                ViewGroup.LayoutParams indicatorParams=  indicator.getLayoutParams();
                // The indicator is 8dp larger than the image, leaving a ring about 4dp wide on
                // each side when it is visible.
                indicatorParams.width = QMUIDisplayHelper.dp2px(convertView.getContext(),imageWidthDp+8) / 2 * 2;
                indicatorParams.height = QMUIDisplayHelper.dp2px(convertView.getContext(),imageHeightDp+8) / 2 * 2;
                indicator.setLayoutParams(indicatorParams);
                indicator.setRadius(indicatorParams.width / 2);

                ViewGroup.LayoutParams outlineParams=  outlineView.getLayoutParams();
                // The outline is 2dp larger than the image, giving a thinner ring about 1dp wide
                // around it.
                outlineParams.width = QMUIDisplayHelper.dp2px(convertView.getContext(),imageWidthDp+2) / 2 * 2;
                outlineParams.height = QMUIDisplayHelper.dp2px(convertView.getContext(),imageHeightDp+2) / 2 * 2;
                outlineView.setLayoutParams(outlineParams);
                outlineView.setRadius(outlineParams.width / 2);
            }

            // A nonzero line height sets the height of the whole item view, rounded to even px the
            // same way.
            if(lineHeightDp != 0){
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = QMUIDisplayHelper.dp2px(convertView.getContext(),lineHeightDp) / 2 * 2;
                convertView.setLayoutParams(layoutParams);
            }
        }

        void bindData(Integer imageBean) {
            // A null id leaves the cell showing whatever a recycled view last bound.
            if (imageBean == null) {
                return;
            }

            // INVISIBLE rather than GONE keeps the indicator's layout space, so selected and
            // unselected cells keep the same layout.
            if (mSelectedImages.contains(imageBean)) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }

            // The Integer is used directly as a drawable resource id.
            image.setImageResource(imageBean);
        }
    }
}
