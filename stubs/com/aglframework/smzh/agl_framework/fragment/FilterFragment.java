// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) FilterFragment: the filter
// panel (the lookup tables in assets newlookupfilter/, an intensity bar, close), built in code. Its
// listener is the hosting activity.
package com.aglframework.smzh.agl_framework.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aglframework.smzh.agl_framework.adapter.FilterListAdapter;
import com.aglframework.smzh.agl_framework.data.Filter;

import java.io.IOException;

public class FilterFragment extends Fragment {
    private FilterListAdapter.FilterApplyListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListAdapter.FilterApplyListener)
            listener = (FilterListAdapter.FilterApplyListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xcc000000);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout list = new LinearLayout(c);
        String[] names;
        try {
            names = c.getAssets().list("newlookupfilter");
        } catch (IOException e) {
            names = new String[0];
        }
        for (String file : names) {
            if (!file.endsWith(".png")) continue;
            final Filter filter = new Filter(file.substring(0, file.length() - 4));
            list.addView(text(c, filter.getName(), pad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onFilterApply(filter);
                }
            }));
        }
        HorizontalScrollView scroll = new HorizontalScrollView(c);
        scroll.addView(list);
        root.addView(scroll);
        SeekBar intensity = new SeekBar(c);
        intensity.setMax(100);
        intensity.setProgress(100);
        intensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (listener != null) listener.onIntensityChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        root.addView(intensity);
        root.addView(text(c, "收起", pad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.hideFilterFragment();
            }
        }));
        return root;
    }

    private TextView text(Context c, String s, int pad, View.OnClickListener l) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, pad / 2, pad, pad / 2);
        tv.setOnClickListener(l);
        return tv;
    }
}
