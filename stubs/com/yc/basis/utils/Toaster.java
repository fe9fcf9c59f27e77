// Stand-in for the maker's base library com.yc.basis (not served here): utils.Toaster.
package com.yc.basis.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yc.basis.entrance.MyApplication;

/**
 * Short toast that may be called from any thread; it is always shown on the main thread.
 */
public class Toaster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void toast(String msg) {
        if (MyApplication.context == null || msg == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
