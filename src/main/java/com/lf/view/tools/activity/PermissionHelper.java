package com.lf.view.tools.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions. Permissions already held are answered at once; otherwise the
 * system asks, and the activity hands the answer to onRequestPermissionsResult.
 */
public class PermissionHelper {

    public interface PermissionCallBack {
        /** All were granted. */
        void onGetPermissions(ArrayList<String> permissions);

        /** These were refused. */
        void onRefusedPermissions(ArrayList<String> permissions);
    }

    private static final int BASE_CODE = 0x4c00;
    private static final SparseArray<PermissionCallBack> sCallBacks = new SparseArray<>();
    private static int sNext;

    public static void requestPermissions(Activity activity, ArrayList<String> permissions, PermissionCallBack callBack) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callBack.onGetPermissions(permissions);
            return;
        }
        // Request codes of a FragmentActivity must fit in 16 bits.
        int code = BASE_CODE + (sNext++ & 0xff);
        sCallBacks.put(code, callBack);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
    }

    /** To be called from the activity's onRequestPermissionsResult; other request codes are left alone. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallBack callBack = sCallBacks.get(requestCode);
        if (callBack == null) return;
        sCallBacks.remove(requestCode);
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : refused).add(permissions[i]);
        }
        if (refused.isEmpty()) {
            callBack.onGetPermissions(granted);
        } else {
            callBack.onRefusedPermissions(refused);
        }
    }
}
