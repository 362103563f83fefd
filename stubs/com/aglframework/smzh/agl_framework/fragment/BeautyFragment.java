// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) BeautyFragment: the beauty
// panel (white and smooth levels, sticker switch, close), built in code.
package com.aglframework.smzh.agl_framework.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class BeautyFragment extends Fragment {
    public interface BeautyLevelListener {
        void onWhiteLevelChange(int level);

        void onSmoothLevelChange(int level);

        void onStickerShow(boolean show);

        void hideBeautyFragment();
    }

    private BeautyLevelListener listener;

    public void setBeautyLevelListener(BeautyLevelListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xcc000000);
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(level(c, "美白", 0));
        root.addView(level(c, "磨皮", 1));
        CheckBox sticker = new CheckBox(c);
        sticker.setText("贴纸");
        sticker.setTextColor(Color.WHITE);
        sticker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (listener != null) listener.onStickerShow(checked);
            }
        });
        root.addView(sticker);
        TextView close = new TextView(c);
        close.setText("收起");
        close.setTextColor(Color.WHITE);
        close.setPadding(0, pad, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.hideBeautyFragment();
            }
        });
        root.addView(close);
        return root;
    }

    /** A labelled 0-100 bar starting at 50; type 0 is white, 1 smooth. */
    private View level(Context c, String label, final int type) {
        LinearLayout row = new LinearLayout(c);
        TextView tv = new TextView(c);
        tv.setText(label);
        tv.setTextColor(Color.WHITE);
        row.addView(tv);
        SeekBar bar = new SeekBar(c);
        bar.setMax(100);
        bar.setProgress(50);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (listener == null) return;
                if (type == 0) listener.onWhiteLevelChange(progress);
                else listener.onSmoothLevelChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
