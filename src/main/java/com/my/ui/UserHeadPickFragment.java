/*
 * Shows the head icons from the HeadLoader singleton in an unpaged four-column grid and allows one
 * selection at a time. The isSelected flag on each IconUrl is the shared state: onItemClick clears
 * it on every other item and sets it on the clicked one, and onBindViewHolder shows or hides each
 * row's checkbox from it. A spacing decoration adds the same margin on all four sides of each
 * cell. The fragment's height is fixed from the screen width.
 */
package com.my.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.QMUIDisplayHelper;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.R;
import com.my.m.user.HeadLoader;
import com.my.m.user.HeadLoader.IconUrl;

import java.util.HashMap;

/**
 * 用户头像选择
 */
public class UserHeadPickFragment extends SimpleFenYeFragment3<IconUrl> {
	@Override
	public FenYeMapLoader2<IconUrl> getLoader() {
		return HeadLoader.getInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The same converted 5dp value is applied to all four sides, so adjacent cells end up two
		// margins apart.
		HashMap<String, Integer> decorations = new HashMap<>();
		int space = QMUIDisplayHelper.dp2px(getContext(), 5);
		decorations.put(RecyclerViewSpacesItemDecoration.TOP_DECORATION, space);
		decorations.put(RecyclerViewSpacesItemDecoration.BOTTOM_DECORATION, space);
		decorations.put(RecyclerViewSpacesItemDecoration.LEFT_DECORATION, space);
		decorations.put(RecyclerViewSpacesItemDecoration.RIGHT_DECORATION, space);
		getRecyclerView().addItemDecoration(new RecyclerViewSpacesItemDecoration(decorations));
		ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
		// The height is the screen width minus 30dp in pixels, which makes the grid area close to
		// square; getView() is non-null here because onCreateView has already returned.
		layoutParams.height = QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), 30);
		getView().setLayoutParams(layoutParams);
	}

	@Override
	public BaseFenYeModule getRVModule(LoadParam params) {
		return new MyModule(params);
	}

	@Override
	public boolean isNeedFenYe() {
		// With paging off, the list holds what the loader returns and no further pages are
		// requested.
		return false;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	public class MyModule extends SimpleFenYeFragment3<IconUrl>.BaseFenYeModule {
		public MyModule(LoadParam param) {
			super(param);
		}

		@Override
		public RVModule<IconUrl>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
			return new MySimpleViewHolder(View.inflate(UserHeadPickFragment.this.getContext(), com.my.app.R.layout.base_item_user_head_pick, null));
		}

		@Override
		public void onItemClick(View view, IconUrl data) {
			// Each previously selected item is cleared and its row rebound, which hides its
			// checkbox through onBindViewHolder.
			for (int i = 0; i < UserHeadPickFragment.this.getItemCounts(); i++) {
				if (UserHeadPickFragment.this.getItem(i).isSelected) {
					UserHeadPickFragment.this.getItem(i).isSelected = false;
					UserHeadPickFragment.this.getRecyclerView().getAdapter().notifyItemChanged(i);
				}
			}
			// The clicked item's checkbox is shown directly on its view instead of through a
			// rebind, so it appears at once.
			UserHeadPickFragment.this.getItem(view).isSelected = true;
			CheckBox checkBox = view.findViewById(com.my.app.R.id.user_head_pick_checkbox);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(true);
		}

		public class MySimpleViewHolder extends RVModule<IconUrl>.SimpleViewHolder {
			CheckBox checkBox;

			public MySimpleViewHolder(View view) {
				super(view, IconUrl.class);
				checkBox = view.findViewById(com.my.app.R.id.user_head_pick_checkbox);
			}

			@Override
			public void onBindViewHolder(IconUrl data) {
				super.onBindViewHolder(data);
				// Unselected rows only hide the checkbox and do not uncheck it; visibility alone
				// shows the state.
				if (data.isSelected) {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(true);
				}else{
					checkBox.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Applies fixed pixel offsets from a map keyed by the four side constants.
	 */
	public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

		public static final String TOP_DECORATION = "top_decoration";
		public static final String BOTTOM_DECORATION = "bottom_decoration";
		public static final String LEFT_DECORATION = "left_decoration";
		public static final String RIGHT_DECORATION = "right_decoration";

		private HashMap<String, Integer> mSpaceValueMap;

		public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaceValueMap) {
			this.mSpaceValueMap = spaceValueMap;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// A key missing from the map leaves that side of outRect unchanged.
			if (mSpaceValueMap.get(TOP_DECORATION) != null)
				outRect.top = mSpaceValueMap.get(TOP_DECORATION);
			if (mSpaceValueMap.get(LEFT_DECORATION) != null)
				outRect.left = mSpaceValueMap.get(LEFT_DECORATION);
			if (mSpaceValueMap.get(RIGHT_DECORATION) != null)
				outRect.right = mSpaceValueMap.get(RIGHT_DECORATION);
			if (mSpaceValueMap.get(BOTTOM_DECORATION) != null)
				outRect.bottom = mSpaceValueMap.get(BOTTOM_DECORATION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout comes from com.my.m.R, while item views use com.my.app.R.
		return View.inflate(getContext(), R.layout.base_layout_recycler, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
