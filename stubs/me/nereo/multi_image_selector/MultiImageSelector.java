// Stand-in for multi-image-selector's (me.nereo.multi_image_selector, by nereo) MultiImageSelector.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Opens MultiImageSelectorActivity; the picked paths come back under EXTRA_RESULT. */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";

    private boolean showCamera = true;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** One picture (the only mode of this stand-in's picker). */
    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent i = new Intent(activity, MultiImageSelectorActivity.class);
        i.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        activity.startActivityForResult(i, requestCode);
    }
}
