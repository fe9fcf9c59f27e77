package com.yc.crop.puzzle;

import android.graphics.PointF;

/**
 * One cut of a puzzle layout, from start to end in the layout's unit square (0 to 1 on both axes).
 * A HORIZONTAL line runs from the left side to the right side and parts top from bottom; a
 * VERTICAL line runs from top to bottom and parts left from right.
 */
public class Line {

    public enum Direction {
        HORIZONTAL, VERTICAL
    }

    public final Direction direction;
    public final PointF start;
    public final PointF end;

    public Line(Direction direction, PointF start, PointF end) {
        this.direction = direction;
        this.start = start;
        this.end = end;
    }
}
