/*
 * Lists Photo print sizes in a vertical RecyclerView and opens the pick screen for the tapped
 * entry. setItems replaces the backing list, which the adapter reads on every count and bind. Each
 * holder stores its Photo as the row's tag, and onClick serializes that tag to JSON for the pick
 * screen, so click handling depends on binding having run first.
 */
package com.my.photo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.m.R;
import com.my.photo.Photo;

import java.util.ArrayList;

public class PhotoSizeListFragment extends Fragment implements View.OnClickListener {

    ArrayList<Photo> mItems = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views come from the layout returned by onCreateView, so this must run after it. The
        // swipe container is disabled so the list cannot be pulled to refresh.
        RecyclerView mRVDatas = getView().findViewById(R.id.simple_fenye_list);
        mRVDatas.setLayoutManager(new LinearLayoutManager(getContext()));
        mRVDatas.setAdapter(new RVBaseAdapter());
        mRVDatas.setPadding(0, QMUIDisplayHelper.dp2px(getContext(), 10), 0, QMUIDisplayHelper.dp2px(getContext(), 10));
        mRVDatas.setFocusable(false);
        getView().findViewById(R.id.simple_fenye_swipe).setEnabled(false);
    }


    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show on the
     * next bind.
     */
    public void setItems(ArrayList<Photo> items) {
        mItems = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }

    public class RVBaseAdapter extends RecyclerView.Adapter<MySimpleViewHolder> {

        public RVBaseAdapter() {
        }

        @Override
        public MySimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MySimpleViewHolder();
        }

        @Override
        public void onBindViewHolder(MySimpleViewHolder holder, int position) {
            holder.onBindViewHolder(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    public class MySimpleViewHolder extends RecyclerView.ViewHolder {

        TextView mPrintSizeText;

        public MySimpleViewHolder() {
            // Rows are inflated without a parent, so explicit RecyclerView layout params give them
            // full width and content height.
            super(View.inflate(getContext(), com.my.app.R.layout.p_item_photo, null));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FontHelper.applyFont(getContext(), itemView, "app_font.ttf");
            mPrintSizeText = itemView.findViewById(com.my.app.R.id.ps_text_print_size);
            // Every row shares the fragment as its click listener; the row's Photo reaches onClick
            // through the view tag set in onBindViewHolder.
            itemView.setOnClickListener(PhotoSizeListFragment.this);
        }

        public void onBindViewHolder(Photo item) {
            Bean2View.show(getContext(), item, itemView);
            // For example, printW 35 and printH 49 display as 35×49mm.
            String size = item.printW + "×" + item.printH + "mm";
            mPrintSizeText.setText(size);

            itemView.setTag(item);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(getContext(), PhotoPickActivity.class);
        // The tag is the Photo set at bind time, sent as JSON under the "data" extra.
        intent.putExtra("data", GsonUtil.getGson().toJson(view.getTag()));
        startActivity(intent);
    }
}
