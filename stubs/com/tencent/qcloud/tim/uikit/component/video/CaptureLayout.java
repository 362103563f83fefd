// Stand-in for Tencent IM TUIKit's (com.tencent.qcloud.tim.uikit) CaptureLayout, built in code: a tip, a shutter
// between a left and a right icon; after a shot, cancel and confirm slide out from the middle.
package com.tencent.qcloud.tim.uikit.component.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.component.video.listener.CaptureListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.ClickListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.TypeListener;

public class CaptureLayout extends FrameLayout {
    private CaptureListener captureListener;
    private TypeListener typeListener;
    private ClickListener leftListener;
    private ClickListener rightListener;
    private final TextView tip;
    private final View shutter;
    private final TextView cancel;
    private final TextView confirm;
    private final ImageView left;
    private final ImageView right;
    private int iconLeft;
    private int iconRight;

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, new LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        shutter = button(70, Color.WHITE, null, Gravity.CENTER);
        cancel = button(60, Color.WHITE, "✕", Gravity.CENTER);
        confirm = button(60, 0xff2bbb57, "✓", Gravity.CENTER);
        left = icon(Gravity.START);
        right = icon(Gravity.END);
        // The shutter here only takes a picture, on a plain click. TUIKit's capture button also
        // records video when held down and reports that through this listener's record callbacks,
        // which this stub never calls.
        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captureListener != null) captureListener.takePictures();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeListener != null) typeListener.cancel();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeListener != null) typeListener.confirm();
            }
        });
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) leftListener.onClick();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) rightListener.onClick();
            }
        });
        resetCaptureLayout();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private TextView button(int size, int color, String text, int gravity) {
        TextView b = new TextView(getContext());
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        bg.setStroke(dp(4), 0x66000000);
        b.setBackground(bg);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(24);
        b.setText(text);
        addView(b, new LayoutParams(dp(size), dp(size), gravity));
        return b;
    }

    private ImageView icon(int gravity) {
        ImageView iv = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(dp(40), dp(40), gravity | Gravity.CENTER_VERTICAL);
        lp.leftMargin = lp.rightMargin = dp(40);
        addView(iv, lp);
        return iv;
    }

    /** Icons for the left and right buttons; 0 hides a button. */
    public void setIconSrc(int iconLeft, int iconRight) {
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        if (iconLeft != 0) left.setImageResource(iconLeft);
        if (iconRight != 0) right.setImageResource(iconRight);
        left.setVisibility(iconLeft != 0 ? VISIBLE : GONE);
        right.setVisibility(iconRight != 0 ? VISIBLE : GONE);
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setCaptureLisenter(CaptureListener listener) {
        captureListener = listener;
    }

    public void setTypeLisenter(TypeListener listener) {
        typeListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightListener = listener;
    }

    /** After a shot: hides the shutter, icons and tip, and slides cancel left and confirm right. */
    public void startTypeBtnAnimator() {
        shutter.setVisibility(GONE);
        left.setVisibility(GONE);
        right.setVisibility(GONE);
        tip.setVisibility(INVISIBLE);
        cancel.setVisibility(VISIBLE);
        confirm.setVisibility(VISIBLE);
        cancel.animate().translationX(-getWidth() / 4f).setDuration(200).start();
        confirm.animate().translationX(getWidth() / 4f).setDuration(200).start();
    }

    /** Back to taking a picture. */
    public void resetCaptureLayout() {
        cancel.animate().cancel();
        confirm.animate().cancel();
        cancel.setTranslationX(0);
        confirm.setTranslationX(0);
        cancel.setVisibility(GONE);
        confirm.setVisibility(GONE);
        shutter.setVisibility(VISIBLE);
        tip.setVisibility(VISIBLE);
        left.setVisibility(iconLeft != 0 ? VISIBLE : GONE);
        right.setVisibility(iconRight != 0 ? VISIBLE : GONE);
    }
}
