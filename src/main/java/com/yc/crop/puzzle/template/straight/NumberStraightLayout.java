package com.yc.crop.puzzle.template.straight;

import com.yc.crop.puzzle.PuzzleLayout;

/**
 * Layouts made of straight cuts only, so every area is a rectangle.
 */
public abstract class NumberStraightLayout extends PuzzleLayout {

    public NumberStraightLayout(int theme) {
        super(theme);
    }
}
