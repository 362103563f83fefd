package com.lf.view.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus;
import com.my.app.R;

/**
 * A list over one LoadParam of a FenYeMapLoader2 (given by goToLoad): pull to refresh, the next
 * page at the bottom. The view needs a RecyclerView simple_fenye_list and may have a
 * SwipeRefreshLayout simple_fenye_swipe (base_layout_simple_fenye_3 has both).
 */
public abstract class SimpleFenYeFragment3<T> extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipe;
    private LoadParam mParam;
    private FenYeAdapter<T> mAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) mAdapter.refresh();
            if (mSwipe != null && mParam != null && getLoader().getLoadingStatus(mParam) != EnumLoadingStatus.Loading)
                mSwipe.setRefreshing(false);
        }
    };

    public abstract FenYeMapLoader2<T> getLoader();

    /** The rows for that param. */
    public abstract BaseFenYeModule getRVModule(LoadParam param);

    public boolean isNeedFenYe() {
        return true;
    }

    public int getColumnCount() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_layout_simple_fenye_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = view.findViewById(R.id.simple_fenye_list);
        mSwipe = view.findViewById(R.id.simple_fenye_swipe);
        if (mSwipe != null) mSwipe.setOnRefreshListener(this);
        final int n = getColumnCount();
        if (n > 1) {
            GridLayoutManager grid = new GridLayoutManager(getContext(), n);
            // The footer takes a whole line.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mAdapter != null && mAdapter.getItemViewType(position) == FenYeAdapter.TYPE_FOOTER ? n : 1;
                }
            });
            mList.setLayoutManager(grid);
        } else {
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        ContextCompat.registerReceiver(requireContext(), mReceiver, new IntentFilter(getLoader().getAction()),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        if (mParam != null) goToLoad(mParam);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(mReceiver);
        mList = null;
        mSwipe = null;
        mAdapter = null;
    }

    /**
     * Shows the list of param; a list never loaded (or failed) is loaded. Called before the view
     * exists, it is shown once the view is made.
     */
    public void goToLoad(LoadParam param) {
        mParam = param;
        if (mList == null) return;
        mAdapter = new FenYeAdapter<>(getLoader(), param, getRVModule(param), isNeedFenYe());
        mList.setAdapter(mAdapter);
        EnumLoadingStatus s = getLoader().getLoadingStatus(param);
        if (s == EnumLoadingStatus.UnLoad || s == EnumLoadingStatus.LoadFail) getLoader().loadResource(param);
    }

    /** Loads the list again from its first page. */
    @Override
    public void onRefresh() {
        if (mParam != null) getLoader().refreshResource(mParam);
        if (mSwipe != null) mSwipe.setRefreshing(mParam != null);
    }

    public RecyclerView getRecyclerView() {
        return mList;
    }

    /** The rows shown (positions match the adapter's). */
    public int getItemCounts() {
        return mAdapter == null ? 0 : mAdapter.mItems.size();
    }

    public T getItem(int position) {
        return mAdapter.mItems.get(position);
    }

    /** The bean of a row view of this list. */
    public T getItem(View itemView) {
        return getItem(mList.getChildAdapterPosition(itemView));
    }

    public abstract class BaseFenYeModule extends RVModule<T> {
        protected final LoadParam mParam;

        public BaseFenYeModule(LoadParam param) {
            mParam = param;
        }
    }
}
