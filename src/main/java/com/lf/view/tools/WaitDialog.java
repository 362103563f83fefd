/*
 * Keeps at most one wait dialog per activity in a weakly keyed map: show dismisses the activity's
 * old dialog first, and any dismissal removes the entry.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.WeakHashMap;

/** One "please wait" dialog per activity. */
public class WaitDialog {
    private static final WeakHashMap<Activity, ProgressDialog> sDialogs = new WeakHashMap<>();

    public static void show(final Activity activity, String text, boolean cancelable) {
        cancel(activity);
        final ProgressDialog dialog = ProgressDialog.show(activity, null, text, true, cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check stops a replaced dialog, dismissed later, from removing the
                // entry of the dialog that followed it.
                if (sDialogs.get(activity) == dialog) sDialogs.remove(activity);
            }
        });
        sDialogs.put(activity, dialog);
    }

    public static void cancel(Activity activity) {
        ProgressDialog dialog = sDialogs.remove(activity);
        if (dialog != null) dialog.dismiss();
    }
}
