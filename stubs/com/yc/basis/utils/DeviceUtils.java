// Stand-in for the maker's base library com.yc.basis (not served here): utils.DeviceUtils.
package com.yc.basis.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.yc.basis.entrance.MyApplication;

public class DeviceUtils {

    private static DisplayMetrics metrics() {
        return MyApplication.context != null ? MyApplication.context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    /** dp to px, rounded: 1.5 dp at density 2 is 3 px. */
    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    /** Screen width in pixels. */
    public static int getWidth() {
        return metrics().widthPixels;
    }
}
