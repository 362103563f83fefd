/*
 * Runs a photo editor: it reads a Photo as JSON from the launching Intent, lays out two copies of
 * its image with size rulers, and lets the user pick a background (drawable or colour) and a
 * draggable clothing overlay from grids. The no-background view (originalUrl) and the composite
 * layout (pe_layout_imageurl) take turns being visible; changeBg and noBg swap them and carry the
 * image bounds across. mCurBg and mCurYf hold the current picks, shared by the click handlers, the
 * grid re-fillers and savePhoto, with -100 meaning none. The menu action renders the chosen layers
 * to a cache file and hands its path and the Photo JSON to PhotoSaveActivity.
 */
package com.my.photo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.FileUtils;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.DragScaleView;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.ui.BaseTitleActivity;

import java.io.IOException;
import java.util.UUID;

public class PhotoEditActivity extends BaseTitleActivity
{
	/**
	 * Parsed from the "data" extra in onCreate; onDataRefresh and savePhoto read it, and it is
	 * re-serialized when moving on to PhotoSaveActivity.
	 */
	private Photo mPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_activity_photo_edit1);

		String data = getIntent().getStringExtra("data");
		// A missing or empty extra closes the screen before any view is set up, because
		// onDataRefresh dereferences mPhoto.
		if (TextUtils.isEmpty(data))
		{
			finish();
			return;
		}
		mPhoto = GsonUtil.getGson().fromJson(data, Photo.class);
		
		onDataRefresh();
		
		DataCollect.getInstance(getContext()).addEvent(getActivity(), "order_edit_photo");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.base, menu);
		// The base menu's first item becomes a text-only action; onOptionsItemSelected matches it
		// by R.id.base.
		menu.getItem(0).setTitle("下一步").setIcon(null);
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.base)
		{
			// Must run before the extras are built, because savePhoto is what assigns mCacheUrl.
			savePhoto();

			Intent intent = new Intent(this, PhotoSaveActivity.class);
			intent.putExtra("data", GsonUtil.getGson().toJson(mPhoto));
			intent.putExtra("cache_url", mCacheUrl);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onDataRefresh()
	{
		ViewGroup.LayoutParams p1, p2;

		((TextView) findViewById(R.id.pe_text_l_line)).setText(mPhoto.pxH + "px");
		((TextView) findViewById(R.id.pe_text_t_line)).setText(mPhoto.pxW + "px");
		((TextView) findViewById(R.id.pe_text_r_line)).setText(mPhoto.printH + "mm");
		((TextView) findViewById(R.id.pe_text_b_line)).setText(mPhoto.printW + "mm");

		ImageView iv = findViewById(R.id.originalUrl);
		Bean2View.showView(getContext(), mPhoto.originalUrl, iv);
		p1 = iv.getLayoutParams();
		// Integer arithmetic keeps the print aspect ratio, e.g. width 300 with printH 35 and
		// printW 25 gives 300*35/25 = 420; a printW of 0 would throw ArithmeticException.
		p1.height = p1.width * mPhoto.printH / mPhoto.printW;
		iv.setLayoutParams(p1);
		
		ImageView iv2 = findViewById(R.id.imageurl);
		iv2.setVisibility(View.VISIBLE);
		p2 = iv2.getLayoutParams();
		p2.height = p2.width * mPhoto.printH / mPhoto.printW;
		iv2.setLayoutParams(p2);
		Bean2View.showView(getContext(), mPhoto.imageurl, iv2);
		iv2.setVisibility(View.VISIBLE);
		RelativeLayout rulerLayout = findViewById(R.id.pe_layout_l_line);
		p1 = rulerLayout.getLayoutParams();
		// The side rulers take the composite image's width so their height matches that view
		// exactly.
		p1.height = p2.width * mPhoto.printH / mPhoto.printW;
		rulerLayout.setLayoutParams(p1);
		rulerLayout = findViewById(R.id.pe_layout_r_line);
		p1 = rulerLayout.getLayoutParams();
		p1.height = p2.width * mPhoto.printH / mPhoto.printW;
		rulerLayout.setLayoutParams(p1);
		
		
		// The background tab row stays visible only when the photo offers the full background set.
		if (!mPhoto.bgIcons.equals( Photo.BGS_ALL))
			findViewById(R.id.pe_layout_bg_tab).setVisibility(View.INVISIBLE);

		View pe_layout_bgs = findViewById(R.id.pe_layout_bgs);
		p1 = pe_layout_bgs.getLayoutParams();
		// Gives one seventh of the screen width to each icon plus one for the "no background"
		// cell, e.g. 1080px with 3 icons gives 1080*4/7 = 617.
		p1.width = QMUIDisplayHelper.getScreenWidth(this) * (mPhoto.bgIcons.size()+1) / 7 ;
		pe_layout_bgs.setLayoutParams(p1);

		View noneLayout = findViewById(R.id.pe_layout_no_bg);
		GridView pe_grid_bg = findViewById(R.id.pe_grid_background);
		LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) noneLayout.getLayoutParams();
		lps.weight = mPhoto.bgIcons.size();
		noneLayout.setLayoutParams(lps);
		
		pe_grid_bg.setNumColumns(mPhoto.bgIcons.size());
		final ImageGridAdapter adapter = new ImageGridAdapter(this, 6);
		adapter.setData(mPhoto.bgIcons);
		pe_grid_bg.setAdapter(adapter);
		// Preselects the first background, so bgIcons must not be empty; mCurBg is still 0 here,
		// so changeBg skips its view swap.
		changeBg(mPhoto.bgIcons.get(0));
		pe_grid_bg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				changeBg(adapter.getItem(position));
				
				DataCollect.getInstance(getContext()).addEvent(getActivity(), "click_edit_change_bg");
			}
		});
		
		// 衣服背景
		noneLayout = findViewById(R.id.pe_layout_no_yf);
		lps = (LinearLayout.LayoutParams) noneLayout.getLayoutParams();
		// The clothing row uses a fixed weight of 6 rather than a count taken from its list.
		lps.weight = 6;
		noneLayout.setLayoutParams(lps);
		
		final GridView pe_grid_yf = findViewById(R.id.pe_grid_yf);
		p1 = pe_grid_yf.getLayoutParams();
		// Sized like the background row but from the men's list, which is the list the grid starts
		// with.
		p1.width = QMUIDisplayHelper.getScreenWidth(this) * (Photo.YFS_MAN.size()+1) / 7 ;
		pe_grid_yf.setLayoutParams(p1);
		pe_grid_yf.setNumColumns(Photo.YFS_MAN.size());
		final ImageGridAdapter yfAdapter = new ImageGridAdapter(this, 6);
		yfAdapter.setData(Photo.YFS_MAN);
		pe_grid_yf.setAdapter(yfAdapter);
		yfAdapter.imageHeightDp = 40;
		yfAdapter.imageWidthDp=  40;
		// Starts with no clothing; this must come after setAdapter because noYf reads the grid's
		// adapter.
		noYf(null);
		pe_grid_yf.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mCurYf = yfAdapter.getItem(position);
				yfAdapter.select(mCurYf);
				
				DragScaleView pe_image_yf = findViewById(R.id.pe_image_yf);
				pe_image_yf.setImageResource(yfAdapter.getItem(position));				
				findViewById(R.id.p_card_noyf_background).setVisibility(View.INVISIBLE);
				
				DataCollect.getInstance(getContext()).addEvent(getActivity(), "click_edit_change_yifu");
			}
		});
	}
	
	/**
	 * Resource id or colour of the chosen background, or -100 for none; starts at 0 until changeBg
	 * or noBg assigns it.
	 */
	int mCurBg;
	/**
	 * Drawable id of the chosen clothing, or -100 for none; noYf sets -100 during onDataRefresh.
	 */
	int mCurYf;

	private void changeBg(int bgId)
	{
		DragScaleView imageView = findViewById(R.id.imageurl);
		View parent = findViewById(R.id.pe_layout_imageurl);
		
		// Coming from the no-background state, the composite view is shown in place of the
		// original and placed at the original's on-screen bounds, so the user's drag and scale
		// carry over.
		if (mCurBg == -100)
		{
			ImageView originalView = findViewById(R.id.originalUrl);
			originalView.setVisibility(View.INVISIBLE);
			parent.setVisibility(View.VISIBLE);
			imageView.superLayout(originalView.getLeft(), originalView.getTop(), originalView.getRight(), originalView.getBottom());
		}
		
		GridView pe_grid_background = findViewById(R.id.pe_grid_background);
		((ImageGridAdapter) pe_grid_background.getAdapter()).select(bgId);
		findViewById(R.id.p_card_nobg_background).setVisibility(View.INVISIBLE);
		// Recorded before applying the background, so changColorGrid can reselect it after
		// swapping lists.
		mCurBg = bgId;
		
		try
		{
			// Entries may be drawable ids or plain colours; an id that is not a resource throws,
			// and the value is then used as a colour.
			parent.setBackgroundResource(bgId);
		}
		catch (Exception e)
		{
			parent.setBackgroundColor(bgId);
		}
	}

	/**
	 * Switches the background grid between the photo's own list and the Photo.BGS_G or Photo.BGS_C
	 * lists, highlighting the tapped label and resetting the other two.
	 */
	public void changColorGrid(View v)
	{
		((TextView) v).setTextColor(getResources().getColor(R.color.main));

		TextView pe_text_c1 = findViewById(R.id.pe_text_c1);
		TextView pe_text_c2 = findViewById(R.id.pe_text_c2);
		TextView pe_text_c3 = findViewById(R.id.pe_text_c3);

		GridView pe_grid_background = findViewById(R.id.pe_grid_background);
		ImageGridAdapter adapter = (ImageGridAdapter) pe_grid_background.getAdapter();
		
		if (R.id.pe_text_c1 == v.getId())
		{
			pe_text_c2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			pe_text_c3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			adapter.setData(mPhoto.bgIcons);
		}
		else if (R.id.pe_text_c2 == v.getId())
		{
			pe_text_c1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			pe_text_c3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			adapter.setData(Photo.BGS_G);
		}
		else if (R.id.pe_text_c3 == v.getId())
		{
			pe_text_c1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			pe_text_c2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			adapter.setData(Photo.BGS_C);
		}
		// Reselects the current background so its highlight survives the list swap when it appears
		// in the new list.
		adapter.select(mCurBg);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows either the clothing panel or the background panel, never both, and recolours the two
	 * tab labels to match.
	 */
	public void chaneTab(View v)
	{
		((TextView) v).setTextColor(getResources().getColor(R.color.main));

		if (R.id.pe_text_tab_yf == v.getId())
		{
			TextView pe_text_tab_bg = findViewById(R.id.pe_text_tab_bg);
			pe_text_tab_bg.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			
			View pe_layout_yfs = findViewById(R.id.pe_layout_yfs);
			pe_layout_yfs.setVisibility(View.VISIBLE);
			View pe_layout_bgs_main = findViewById(R.id.pe_layout_bgs_main);
			pe_layout_bgs_main.setVisibility(View.INVISIBLE);
		}
		else if (R.id.pe_text_tab_bg == v.getId())
		{
			TextView pe_text_tab_yf = findViewById(R.id.pe_text_tab_yf);
			pe_text_tab_yf.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			
			View pe_layout_yfs = findViewById(R.id.pe_layout_yfs);
			pe_layout_yfs.setVisibility(View.INVISIBLE);
			View pe_layout_bgs_main = findViewById(R.id.pe_layout_bgs_main);
			pe_layout_bgs_main.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works like changColorGrid for the clothing grid, switching among the men's, women's and
	 * children's lists.
	 */
	public void changYfGrid(View v)
	{
		((TextView) v).setTextColor(getResources().getColor(R.color.main));

		TextView pe_text_yf1 = findViewById(R.id.pe_text_yf1);
		TextView pe_text_yf2 = findViewById(R.id.pe_text_yf2);
		TextView pe_text_yf3 = findViewById(R.id.pe_text_yf3);

		GridView pe_grid_yf = findViewById(R.id.pe_grid_yf);
		ImageGridAdapter adapter = (ImageGridAdapter) pe_grid_yf.getAdapter();
		
		if (R.id.pe_text_yf1 == v.getId())
		{
			pe_text_yf2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			pe_text_yf3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			adapter.setData(Photo.YFS_MAN);
		}
		else if (R.id.pe_text_yf2 == v.getId())
		{
			pe_text_yf1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			pe_text_yf3.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			adapter.setData(Photo.YFS_WOMAN);
		}
		else if (R.id.pe_text_yf3 == v.getId())
		{
			pe_text_yf1.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			pe_text_yf2.setTextColor(getResources().getColor(com.my.m.R.color.module_1_text_1));
			adapter.setData(Photo.YFS_CHILD);
		}
		adapter.select(mCurYf);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the background and shows the "none" marker; the view swap runs only when a background
	 * was active, so repeated taps do nothing more.
	 */
	public void noBg(View v)
	{
		GridView pe_grid_background = findViewById(R.id.pe_grid_background);
		((ImageGridAdapter) pe_grid_background.getAdapter()).select(-1);
		ImageView iv = findViewById(R.id.imageurl);
		View parent = findViewById(R.id.pe_layout_imageurl);
		DragScaleView originalUrl = findViewById(R.id.originalUrl);
		if (mCurBg != -100)
		{
			originalUrl.setVisibility(View.VISIBLE);
			parent.setVisibility(View.INVISIBLE);
			// Moves the original view to the composite image's current bounds, the reverse of the
			// swap in changeBg.
			originalUrl.superLayout(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom());
			mCurBg = -100;
		}
		findViewById(R.id.p_card_nobg_background).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The view argument is unused; onDataRefresh passes null.
	 */
	public void noYf(View v)
	{
		GridView pe_grid_yf = findViewById(R.id.pe_grid_yf);
		((ImageGridAdapter) pe_grid_yf.getAdapter()).select(-1);
		
		ImageView iv = findViewById(R.id.pe_image_yf);
		iv.setImageDrawable(null);
		
		findViewById(R.id.p_card_noyf_background).setVisibility(View.VISIBLE);
		mCurYf = -100;
	}

	private String mCacheUrl;
	/**
	 * 保存图片
	 */
	private void savePhoto()
	{
		// A fresh random name for each save, under the external cache directory's image folder.
		mCacheUrl = getContext().getExternalCacheDir() + "/image/p_" + UUID.randomUUID().toString();

		View layout = findViewById(R.id.pe_layout_imageurl);
		// Sized from the composite layout's on-screen pixels, not from pxW or pxH; RGB_565 stores
		// no alpha, and a layout not yet measured (0 size) makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.RGB_565);

		// 背景
		Canvas canvas = new Canvas(bitmap);
		// With no background the original image layer is drawn, otherwise the composite; the
		// clothing layer is then drawn over either one.
		if (mCurBg == -100)
		{
			findViewById(R.id.pe_layout_originalUrl).draw(canvas);
		}
		else
		{
			layout.draw(canvas);
		}
		// 衣服
		findViewById(R.id.pe_layout_yf).draw(canvas);

		// 保存
		try
		{
			// A failure here is only printed and saving still goes ahead.
			FileUtils.createFile(mCacheUrl);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		BitmapUtils.saveBitmap(bitmap, mCacheUrl);
		// Frees the pixels right away, since the bitmap is not used after being written.
		bitmap.recycle();
	}

}
