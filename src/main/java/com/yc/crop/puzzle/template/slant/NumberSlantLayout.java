package com.yc.crop.puzzle.template.slant;

import com.yc.crop.puzzle.Line;
import com.yc.crop.puzzle.PuzzleLayout;

/**
 * Layouts whose cuts may lean, so areas are polygons.
 */
public abstract class NumberSlantLayout extends PuzzleLayout {

    public NumberSlantLayout(int theme) {
        super(theme);
    }

    /** Cuts area position by a line from startRatio to endRatio of its bounds. */
    protected void addLine(int position, Line.Direction direction, float startRatio, float endRatio) {
        cut(position, direction, bounds(getAreas().get(position)), startRatio, endRatio);
    }

    /** Cuts area position into part strips whose lines lean by slant (see cutEqual). */
    protected void cutAreaEqualPart(int position, int part, Line.Direction direction, float slant) {
        cutEqual(position, part, direction, slant);
    }
}
