// Stand-in for the maker's base library com.yc.basis (not served here): utils.DrawableUtil.
package com.yc.basis.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts a drawable resource above or below a TextView's text at its intrinsic size; the other
 * compound drawables are kept.
 */
public class DrawableUtil {

    public static void drawableTop(TextView tv, int res) {
        Drawable[] d = tv.getCompoundDrawables();
        tv.setCompoundDrawablesWithIntrinsicBounds(d[0], load(tv, res), d[2], d[3]);
    }

    public static void drawableBottom(TextView tv, int res) {
        Drawable[] d = tv.getCompoundDrawables();
        tv.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], load(tv, res));
    }

    private static Drawable load(TextView tv, int res) {
        return res == 0 ? null : tv.getContext().getDrawable(res);
    }
}
