package com.yc.crop.puzzle.template.straight;

import com.yc.crop.puzzle.Line;

/**
 * Straight layouts for any photo count: theme 0 rows, 1 columns, 2 a grid of rows, 3 a grid of
 * columns (the last rows or columns take the extra photos).
 */
public class EqualStraightLayout extends NumberStraightLayout {

    private final int count;

    public EqualStraightLayout(int count, int theme) {
        super(theme);
        this.count = count;
    }

    @Override
    public int getThemeCount() {
        return count <= 2 ? 2 : 4;
    }

    @Override
    public void layout() {
        switch (theme) {
            case 1:
                cutAreaEqualPart(0, count, Line.Direction.VERTICAL);
                break;
            case 2:
                grid(Line.Direction.HORIZONTAL, Line.Direction.VERTICAL);
                break;
            case 3:
                grid(Line.Direction.VERTICAL, Line.Direction.HORIZONTAL);
                break;
            default:
                cutAreaEqualPart(0, count, Line.Direction.HORIZONTAL);
        }
    }

    private void grid(Line.Direction first, Line.Direction second) {
        int rows = (int) Math.round(Math.sqrt(count));
        cutAreaEqualPart(0, rows, first);
        // From the last row up, so the indices of the rows above stay put.
        for (int i = rows - 1; i >= 0; i--) {
            int cells = count / rows + (i >= rows - count % rows ? 1 : 0);
            cutAreaEqualPart(i, cells, second);
        }
    }
}
