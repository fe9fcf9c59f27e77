package com.yc.crop.puzzle;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A puzzle template: layout() cuts the unit square into areas, one per photo. Each area is a
 * convex polygon in unit coordinates. A cut of area i leaves its top (or left) piece at index i and
 * inserts the other piece at i + 1, so later indices move up by one.
 */
public abstract class PuzzleLayout {

    protected int theme;
    private final List<PointF[]> areas = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();

    public PuzzleLayout(int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    public abstract int getThemeCount();

    /** Makes the cuts with addLine and cutAreaEqualPart. */
    public abstract void layout();

    /** The areas in photo order; layout() runs on the first call only. */
    public List<PointF[]> getAreas() {
        if (areas.isEmpty()) {
            areas.add(new PointF[]{new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)});
            layout();
        }
        return areas;
    }

    public List<Line> getLines() {
        getAreas();
        return lines;
    }

    /** Cuts area position at ratio (0 to 1) of its bounds, measured from the top or the left. */
    protected void addLine(int position, Line.Direction direction, float ratio) {
        cut(position, direction, bounds(areas.get(position)), ratio, ratio);
    }

    /** Cuts area position into part equal strips. */
    protected void cutAreaEqualPart(int position, int part, Line.Direction direction) {
        cutEqual(position, part, direction, 0);
    }

    /**
     * Cuts area position into part strips, every line placed on the area's first bounds and leaning
     * by slant: it starts at i / part - slant and ends at i / part + slant.
     */
    protected void cutEqual(int position, int part, Line.Direction direction, float slant) {
        RectF b = bounds(areas.get(position));
        for (int i = 1; i < part; i++) {
            float r = (float) i / part;
            cut(position + i - 1, direction, b, r - slant, r + slant);
        }
    }

    /**
     * Cuts area position by the line through the two points at startRatio and endRatio of the
     * bounds b. A line that misses the area leaves it whole.
     */
    protected void cut(int position, Line.Direction direction, RectF b, float startRatio, float endRatio) {
        boolean h = direction == Line.Direction.HORIZONTAL;
        PointF a = h ? new PointF(b.left, b.top + b.height() * startRatio) : new PointF(b.left + b.width() * startRatio, b.top);
        PointF z = h ? new PointF(b.right, b.top + b.height() * endRatio) : new PointF(b.left + b.width() * endRatio, b.bottom);
        PointF[] poly = areas.get(position);
        List<PointF> first = new ArrayList<>();
        List<PointF> second = new ArrayList<>();
        List<PointF> hits = new ArrayList<>();
        for (int i = 0; i < poly.length; i++) {
            PointF p = poly[i];
            PointF q = poly[(i + 1) % poly.length];
            float sp = side(a, z, p, h);
            float sq = side(a, z, q, h);
            if (sp <= 0) first.add(p);
            if (sp >= 0) second.add(p);
            if (sp == 0) hits.add(p);
            if (sp * sq < 0) {
                float t = sp / (sp - sq);
                PointF x = new PointF(p.x + (q.x - p.x) * t, p.y + (q.y - p.y) * t);
                first.add(x);
                second.add(x);
                hits.add(x);
            }
        }
        if (first.size() < 3 || second.size() < 3 || hits.size() < 2) {
            return;
        }
        areas.set(position, first.toArray(new PointF[0]));
        areas.add(position + 1, second.toArray(new PointF[0]));
        lines.add(new Line(direction, hits.get(0), hits.get(hits.size() - 1)));
    }

    /** Negative on the top (HORIZONTAL) or left (VERTICAL) side of the line a to z. */
    private static float side(PointF a, PointF z, PointF p, boolean horizontal) {
        float c = (z.x - a.x) * (p.y - a.y) - (z.y - a.y) * (p.x - a.x);
        return horizontal ? c : -c;
    }

    public static RectF bounds(PointF[] poly) {
        RectF r = new RectF(poly[0].x, poly[0].y, poly[0].x, poly[0].y);
        for (PointF p : poly) {
            r.union(p.x, p.y);
        }
        return r;
    }
}
