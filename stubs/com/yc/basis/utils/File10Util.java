// Stand-in for the maker's base library com.yc.basis (not served here): utils.File10Util.
package com.yc.basis.utils;

import android.content.Context;

import com.yc.basis.entrance.MyApplication;

import java.io.File;

/**
 * App-owned folders that need no storage permission on Android 10+ (scoped storage).
 */
public class File10Util {

    /**
     * Absolute path of the named folder under the app's external files dir (internal files dir
     * when there is no external storage). The folder is created, so listing it never gives null.
     */
    public static String getBasePath(String name) {
        Context context = MyApplication.context;
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
