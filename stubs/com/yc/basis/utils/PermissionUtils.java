// Stand-in for the maker's base library com.yc.basis (not served here): utils.PermissionUtils.
package com.yc.basis.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Storage permissions are mapped to what the running Android version
 * grants: from 13 on, reading images needs READ_MEDIA_IMAGES, and from 11 on writing needs no
 * permission at all.
 */
public class PermissionUtils {

    /**
     * True when every permission is granted. Otherwise shows msg, asks for the missing ones with
     * requestCode (the answer arrives in the activity's onRequestPermissionsResult) and returns
     * false.
     */
    public static boolean isPermission(Activity activity, String msg, String[] permissions, int requestCode) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) return true;
        if (Build.VERSION.SDK_INT < 23) return true;
        Toaster.toast(msg);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    /** True when every permission is granted now. */
    public static boolean verificationPermission(Activity activity, String[] permissions) {
        return missing(activity, permissions).isEmpty();
    }

    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 23) return missing;
        for (String p : permissions) {
            String actual = runtime(p);
            if (actual != null && !missing.contains(actual)
                    && activity.checkSelfPermission(actual) != PackageManager.PERMISSION_GRANTED) {
                missing.add(actual);
            }
        }
        return missing;
    }

    /** The permission this Android version really checks in place of p, or null for none. */
    private static String runtime(String p) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p) && Build.VERSION.SDK_INT >= 30) return null;
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(p) && Build.VERSION.SDK_INT >= 33) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return p;
    }
}
