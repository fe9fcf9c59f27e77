// Stand-in for the maker's base library com.yc.basis (not served here): utils.MyLog.
package com.yc.basis.utils;

import android.util.Log;

/**
 * Debug log that can be switched off once for the whole app with close().
 */
public class MyLog {
    private static final String TAG = "MyLog";
    private static boolean open = true;

    public static void close() {
        open = false;
    }

    public static void i(String msg) {
        if (open) Log.i(TAG, String.valueOf(msg));
    }
}
