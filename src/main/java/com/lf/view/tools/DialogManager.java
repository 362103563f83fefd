package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a layout as a dialog: each view named in the texts gets its text and reports its clicks
 * to the listener. A dialog is kept under its tag + activity (the key the listener gets), one per
 * key, until onCancel or until it is dismissed.
 */
public class DialogManager {
    private static DialogManager sManager;
    private final HashMap<String, Dialog> mDialogs = new HashMap<>();

    private Activity mActivity;
    private View mView;
    private Map<Integer, String> mTexts;
    private String mTag;
    private DialogClickListener mListener;

    public static synchronized DialogManager getDialogManager() {
        if (sManager == null) sManager = new DialogManager();
        return sManager;
    }

    /** Prepares a dialog that onShow() then shows. */
    public DialogManager init(Activity activity, View view, Map<Integer, String> texts, String tag, DialogClickListener listener) {
        mActivity = activity;
        mView = view;
        mTexts = texts;
        mTag = tag;
        mListener = listener;
        return this;
    }

    public void onShow(Activity activity, View view, Map<Integer, String> texts, String tag, DialogClickListener listener) {
        init(activity, view, texts, tag, listener).onShow();
    }

    public void onShow() {
        final String key = mTag + mActivity;
        final DialogClickListener listener = mListener;
        onCancel(mActivity, mTag);
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDialogItemClick(v, key);
            }
        };
        for (Map.Entry<Integer, String> e : mTexts.entrySet()) {
            View v = mView.findViewById(e.getKey());
            if (v instanceof TextView) ((TextView) v).setText(e.getValue());
            v.setOnClickListener(click);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mDialogs.get(key) == dialog) mDialogs.remove(key);
            }
        });
        mDialogs.put(key, dialog);
        mActivity = null;
        mView = null;
        mTexts = null;
        mListener = null;
        dialog.show();
    }

    public void onCancel(Activity activity, String tag) {
        Dialog dialog = mDialogs.remove(tag + activity);
        if (dialog != null) dialog.dismiss();
    }
}
