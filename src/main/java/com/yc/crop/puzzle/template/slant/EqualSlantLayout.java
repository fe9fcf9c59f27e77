package com.yc.crop.puzzle.template.slant;

import com.yc.crop.puzzle.Line;

/**
 * Slant layouts for any photo count: theme 0 leaning rows, 1 leaning columns, 2 a leaning split
 * into two columns of leaning rows (left count / 2, right the rest).
 */
public class EqualSlantLayout extends NumberSlantLayout {

    private final int count;

    public EqualSlantLayout(int count, int theme) {
        super(theme);
        this.count = count;
    }

    @Override
    public int getThemeCount() {
        return count <= 2 ? 2 : 3;
    }

    @Override
    public void layout() {
        float slant = 0.3f / count;
        switch (theme) {
            case 1:
                cutAreaEqualPart(0, count, Line.Direction.VERTICAL, slant);
                break;
            case 2:
                addLine(0, Line.Direction.VERTICAL, 0.6f, 0.4f);
                cutAreaEqualPart(1, count - count / 2, Line.Direction.HORIZONTAL, 0.3f / (count - count / 2));
                cutAreaEqualPart(0, count / 2, Line.Direction.HORIZONTAL, -0.3f / Math.max(1, count / 2));
                break;
            default:
                cutAreaEqualPart(0, count, Line.Direction.HORIZONTAL, slant);
        }
    }
}
