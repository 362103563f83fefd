package com.lf.view.tools;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus;
import com.my.app.R;

import java.util.ArrayList;

/**
 * Rows of one paged list (a LoadParam of a FenYeMapLoader2) and, when paging, a footer. Showing
 * the footer loads the next page; it then tells whether loading goes on, is over or failed (a
 * tap on a failure loads again).
 */
public class FenYeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Footer texts, shared by every list; null means the app's load_over / load_failed. */
    public static String mLoadOverText;
    public static String mLoadLoadFailedText;

    static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final FenYeMapLoader2<T> mLoader;
    private final LoadParam mParam;
    private final RVModule<T> mModule;
    private final boolean mFenYe;
    // A copy, so rows change only together with a notify.
    final ArrayList<T> mItems = new ArrayList<>();

    public FenYeAdapter(FenYeMapLoader2<T> loader, LoadParam param, RVModule<T> module, boolean fenYe) {
        mLoader = loader;
        mParam = param;
        mModule = module;
        mFenYe = fenYe;
        refresh();
    }

    /** Takes the loader's list again. */
    public void refresh() {
        mItems.clear();
        mItems.addAll(mLoader.get(mParam));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (mFenYe && mItems.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mItems.size() ? mModule.getItemType(mItems.get(position)) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView tv = new TextView(parent.getContext());
            int p = QMUIDisplayHelper.dp2px(parent.getContext(), 12);
            tv.setPadding(p, p, p, p);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoader.getLoadingStatus(mParam) == EnumLoadingStatus.LoadFail) {
                        mLoader.loadResource(mParam);
                        notifyItemChanged(mItems.size());
                    }
                }
            });
            return new RecyclerView.ViewHolder(tv) {
            };
        }
        final RVModule<T>.RVBaseViewHolder holder = mModule.getViewHolder(parent, parent.getContext(), viewType);
        // A row inflated without a parent has no layout params: it fills the list's width.
        if (holder.itemView.getLayoutParams() == null) holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getBindingAdapterPosition();
                if (p != RecyclerView.NO_POSITION && p < mItems.size()) mModule.onItemClick(v, mItems.get(p));
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mItems.size()) {
            ((RVModule<T>.RVBaseViewHolder) holder).onBindViewHolder(mItems.get(position));
            return;
        }
        TextView tv = (TextView) holder.itemView;
        EnumLoadingStatus s = mLoader.getLoadingStatus(mParam);
        if (s == EnumLoadingStatus.LoadFail) {
            tv.setText(mLoadLoadFailedText != null ? mLoadLoadFailedText : tv.getContext().getString(R.string.load_failed));
        } else if (mLoader.isReachBottom(mParam)) {
            tv.setText(mLoadOverText != null ? mLoadOverText : tv.getContext().getString(R.string.load_over));
        } else {
            tv.setText(R.string.lf_loading);
            // The footer came into sight: the next page.
            if (s != EnumLoadingStatus.Loading) mLoader.loadResource(mParam);
        }
    }
}
