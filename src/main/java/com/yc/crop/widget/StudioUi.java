/*
 * Static helpers that give views a shared look: dp-to-pixel conversion, rounded GradientDrawable
 * backgrounds with an optional 1dp border and a coral ripple, and text views and buttons styled
 * with the palette constants below.
 */
package com.yc.crop.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Shared surfaces and control styling. */
public final class StudioUi {
    public static final int INK = 0xFF27352F, MUTED = 0xFF7C857E, LINE = 0xFFE9E9E2;
    public static final int PAPER = 0xFFF8F7F4, CREAM = 0xFFFFEEE5, CORAL = 0xFFE5664F;

    private StudioUi() {}

    public static int dp(Context context, float value) {
        // The result is rounded to the nearest pixel, so 10dp at density 2.75 gives 27.5, which
        // rounds to 28.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static GradientDrawable shape(Context context, int fill, float radius, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill); drawable.setCornerRadius(dp(context, radius));
        // Passing Color.TRANSPARENT as the stroke means no border is drawn.
        if (stroke != Color.TRANSPARENT) drawable.setStroke(dp(context, 1), stroke);
        return drawable;
    }

    /** Sets a rounded background, optionally wrapped in a ripple. */
    public static void surface(View view, int fill, float radius, int stroke, boolean foregroundRipple) {
        GradientDrawable shape = shape(view.getContext(), fill, radius, stroke);
        if (foregroundRipple) {
            // The ripple is coral at a low alpha, and with a null mask it is confined to the
            // rounded shape.
            RippleDrawable ripple = new RippleDrawable(
                    ColorStateList.valueOf(0x16E5664F), shape, null);
            view.setBackground(ripple);
        } else view.setBackground(shape);
    }

    public static TextView text(Context context, String value, float sp, int color, boolean medium) {
        TextView view = new TextView(context); view.setText(value); view.setTextSize(sp);
        view.setTextColor(color); view.setIncludeFontPadding(false);
        if (medium) view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return view;
    }

    public static void button(Button button, boolean primary) {
        Context context = button.getContext(); button.setAllCaps(false); button.setTextSize(14f);
        button.setTextColor(primary ? Color.WHITE : INK);
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Both the TextView minimums and the View minimums are zeroed because each imposes its own
        // floor; with that, padding and text alone set the button size.
        button.setMinHeight(0); button.setMinimumHeight(0); button.setMinWidth(0); button.setMinimumWidth(0);
        button.setGravity(Gravity.CENTER); button.setPadding(dp(context, 14), 0, dp(context, 14), 0);
        // Removing the state-list animator and the elevation drops the platform button's press
        // lift and shadow.
        button.setStateListAnimator(null); button.setElevation(0f);
        surface(button, primary ? CORAL : Color.WHITE, 16, primary ? Color.TRANSPARENT : LINE, true);
    }
}
