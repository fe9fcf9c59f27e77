/*
 * Builds a horizontally scrolling row of tappable cards from an array of labels, styling one card
 * as selected or, after clearSelection, none. Each card holds a label, topped by an illustration
 * for TEMPLATES or a colour swatch for COLORS. Taps and setSelection both go through apply, which
 * restyles every card. The listener gets byUser true for taps and false for setSelection. The
 * constructor selects the first card before any listener can be set, so that selection is never
 * reported.
 */
package com.yc.crop.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** Horizontal choice rail with exclusive visual state for chips, illustrations and palette swatches. */
public final class StudioChoiceView extends HorizontalScrollView {
    public interface Listener { void selected(int position, boolean byUser); }
    public static final int CHIPS = 0;
    public static final int TEMPLATES = 1;
    public static final int COLORS = 2;

    private final ArrayList<LinearLayout> cards = new ArrayList<>();
    private final ArrayList<TextView> labels = new ArrayList<>();
    /**
     * -1 means nothing is selected; otherwise the value is clamped into the card range.
     */
    private int selected;
    private Listener listener;

    public StudioChoiceView(Context context, String[] labelsText, int type, int variant) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(false);
        setClipToPadding(false);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new FrameLayout.LayoutParams(-2, -2));
        for (int i = 0; i < labelsText.length; i++) {
            final int index = i;
            LinearLayout card = new LinearLayout(context);
            card.setGravity(Gravity.CENTER);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(dp(10), dp(8), dp(10), dp(8));
            // TEMPLATES cards are 100dp wide (114dp for variant 3) and COLORS cards 72dp, both
            // multiplied by the font scale only when it exceeds 1, so a scale of 1.3 gives 130dp;
            // CHIPS cards wrap their content.
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    type == TEMPLATES ? dp((variant == 3 ? 114 : 100)
                            * Math.max(1f, getResources().getConfiguration().fontScale)) : type == COLORS ? dp(72f * Math.max(1f, getResources().getConfiguration().fontScale)) : -2, -2);
            cardParams.setMargins(0, 0, dp(8), 0);
            row.addView(card, cardParams);
            if (type == TEMPLATES) {
                card.addView(new CreativeIllustration(context, variant, i, true), new LinearLayout.LayoutParams(-1, dp(58)));
            }
            if (type == COLORS) {
                View chip = new View(context);
                // COLORS needs at most four labels, because the swatch colour comes from a
                // four-entry array indexed by position.
                StudioUi.surface(chip, new int[]{0xffe9ece4, 0xffffffff, 0xffcce7ff, 0xffffdde7}[i], 18, StudioUi.LINE, false);
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(dp(34), dp(34));
                chipParams.bottomMargin = dp(6);
                card.addView(chip, chipParams);
            }
            TextView label = StudioUi.text(context, labelsText[i], 12f, StudioUi.INK, false);
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER);
            card.addView(label);
            card.setMinimumHeight(dp(42));
            card.setClickable(true); card.setFocusable(true);
            card.setContentDescription(labelsText[i]);
            cards.add(card); labels.add(label);
            card.setOnClickListener(v -> {
                apply(index);
                if (listener != null) listener.selected(index, true);
            });
        }
        apply(0);
    }

    private int dp(float v) { return StudioUi.dp(getContext(), v); }

    private void apply(int index) {
        // A negative index means no selection; other values are clamped, so 9 with four cards
        // becomes 3.
        selected = index < 0 ? -1 : Math.max(0, Math.min(cards.size() - 1, index));
        for (int i = 0; i < cards.size(); i++) {
            boolean on = i == selected;
            LinearLayout card = cards.get(i); card.setSelected(on);
            StudioUi.surface(card, on ? 0xffffeee7 : 0xfff5f6f1, 14f,
                    on ? StudioUi.CORAL : Color.TRANSPARENT, true);
            labels.get(i).setTextColor(on ? 0xffbf533d : StudioUi.INK);
        }
    }

    public void clearSelection() { apply(-1); }

    /**
     * Disabling also disables every card, so taps are ignored, and dims the whole rail to 45%
     * alpha.
     */
    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // May run from the superclass constructor before the fields are set
        if (cards != null) for (View card : cards) card.setEnabled(enabled); setAlpha(enabled ? 1f : .45f);
    }
    public int getSelectedItemPosition() { return selected; }

    public void setSelection(int position) {
        // The listener receives the clamped position, and it is notified even when the selection
        // did not change.
        apply(position); if (listener != null) listener.selected(selected, false);
    }

    public void setOnSelectionChanged(Listener value) { listener = value; }
}
