// Stand-in for the maker's base library com.yc.basis (not served here): utils.GlideUtil. Loading
// is handed on to the com.bumptech.glide.Glide replacement.
package com.yc.basis.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yc.crop.R;

/**
 * Image loading into ImageViews. The model may be a path, Uri, Bitmap or drawable resource id,
 * whatever Glide.load accepts.
 */
public class GlideUtil {

    public static void loadImage(Object model, ImageView iv) {
        iv.setClipToOutline(false);
        Glide.with(iv).load(model).into(iv);
    }

    /** Loads with corners rounded by radiusDp, clipped through the view's outline. */
    public static void filletPhoto(Object model, ImageView iv, int radiusDp) {
        clip(iv, DeviceUtils.dip2px(radiusDp), false);
        Glide.with(iv).load(model).into(iv);
    }

    /** The user's picture in a circle; the default picture when the user has none. */
    public static void userPhoto(String url, ImageView iv) {
        clip(iv, 0, true);
        if (DataUtils.isEmpty(url)) iv.setImageResource(R.drawable.user_default);
        else Glide.with(iv).load(url).into(iv);
    }

    private static void clip(ImageView iv, int radius, boolean oval) {
        iv.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (oval) outline.setOval(0, 0, view.getWidth(), view.getHeight());
                else outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        iv.setClipToOutline(true);
    }
}
