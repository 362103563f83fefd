package com.lf.view.tools;

import android.view.View;

/** A click on a view of a DialogManager dialog; key is the dialog's tag + activity. */
public interface DialogClickListener {
    void onDialogItemClick(View view, String key);
}
