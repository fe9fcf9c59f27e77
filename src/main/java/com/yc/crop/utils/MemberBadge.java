/*
 * Marks a TextView as member-only by putting a vip icon in its end drawable slot, keeping its
 * start, top and bottom drawables, and by adding a member-only suffix to its spoken description.
 */
package com.yc.crop.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yc.crop.R;

public final class MemberBadge {
    private MemberBadge() {}

    public static void apply(TextView view) {
        Drawable vip = ContextCompat.getDrawable(view.getContext(), R.drawable.vip).mutate();
        float density = view.getResources().getDisplayMetrics().density;
        // The icon is 22×20 dp converted to pixels, so at density 3 it is 66×60.
        vip.setBounds(0, 0, Math.round(22f * density), Math.round(20f * density));
        Drawable[] relative = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelative(relative[0], relative[1], vip, relative[3]);
        view.setCompoundDrawablePadding(Math.round(8f * density));
        view.setContentDescription(view.getText() + "，会员专享");
    }
}
