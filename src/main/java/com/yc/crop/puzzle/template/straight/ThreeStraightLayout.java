/*
 * Divides the layout area according to theme, and getThemeCount reports the six themes, 0 to 5,
 * that layout handles. Themes 0 and 1 cut area 0 into three equal parts, one in each direction.
 * Themes 2 to 5 add a half-way line across area 0, then a second half-way line in the other
 * direction through area 0 or area 1.
 */
package com.yc.crop.puzzle.template.straight;

import com.yc.crop.puzzle.Line;

public class ThreeStraightLayout extends NumberStraightLayout {

    public ThreeStraightLayout(int theme) {
        super(theme);
    }

    @Override
    public int getThemeCount() {
        return 6;
    }

    @Override
    public void layout() {
        switch (theme) {
            case 0:
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                break;
            case 1:
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            case 2:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2);
                addLine(0, Line.Direction.VERTICAL, 1f / 2);
                break;
            case 3:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2);
                addLine(1, Line.Direction.VERTICAL, 1f / 2);
                break;
            case 4:
                addLine(0, Line.Direction.VERTICAL, 1f / 2);
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2);
                break;
            case 5:
                addLine(0, Line.Direction.VERTICAL, 1f / 2);
                addLine(1, Line.Direction.HORIZONTAL, 1f / 2);
                break;
            // Any other theme value falls back to the same three equal parts as theme 0.
            default:
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
        }
    }
}
