/*
 * Draws a puzzle template in a view whose height follows its width: the layout's unit-square areas
 * are scaled to pixels, each is filled by the photo of the same index, and a drag moves that photo
 * within its area. setPuzzleLayout and setPhotos both clear the drag offsets, so a new template or
 * photo set starts centered. onDraw both paints and keeps the offsets in range, and onTouchEvent
 * only moves offsets that onDraw has created, so a drag works only on an area already drawn with a
 * photo.
 */
package com.yc.crop.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PuzzleLayout: photo i fills area i, center-cropped and clipped to the area, and can be
 * dragged inside it. The view is as high as its width times the ratio (1 by default, a square),
 * shrunk to fit the space it is given. An area without a photo is filled grey.
 */
public class SquarePuzzleView extends View {

    private PuzzleLayout puzzleLayout;
    private final List<Bitmap> photos = new ArrayList<>();
    /** Drag offset of each area's photo in pixels, kept within the photo's overhang. */
    private final List<PointF> offsets = new ArrayList<>();
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean touchEnable = true;
    private float ratio = 1f;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint emptyPaint = new Paint();
    /**
     * Index of the area being dragged, or -1 between gestures and when the touch began outside
     * every area.
     */
    private int dragIndex = -1;
    /**
     * Position of the previous touch event, so each move adds only the distance since the last
     * event.
     */
    private float lastX, lastY;

    public SquarePuzzleView(Context context) {
        this(context, null);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        // The stroke is 4 dp, turned into pixels by the screen density.
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        emptyPaint.setColor(Color.LTGRAY);
    }

    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        // The old offsets belong to the old areas, so they are dropped; onDraw rebuilds them at
        // zero.
        offsets.clear();
        invalidate();
    }

    public void setPhotos(List<Bitmap> bitmaps) {
        photos.clear();
        photos.addAll(bitmaps);
        offsets.clear();
        invalidate();
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /** Height divided by width. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
        invalidate();
    }

    /** The view as drawn now, background included. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Height is width times ratio unless that passes a bounded height, in which case the width
        // shrinks instead. Example: offered 1080 by 1500 with ratio 1.5, 1620 is over 1500, so the
        // view is 1000 by 1500; with ratio 1 it is 1080 by 1080. The width mode is not consulted.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && w * ratio > h) {
            w = (int) (h / ratio);
        } else {
            h = (int) (w * ratio);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        List<PointF[]> areas = puzzleLayout.getAreas();
        for (int i = 0; i < areas.size(); i++) {
            Path path = path(areas.get(i), w, h);
            RectF b = new RectF();
            path.computeBounds(b, true);
            if (i >= photos.size() || photos.get(i) == null) {
                canvas.drawPath(path, emptyPaint);
                continue;
            }
            Bitmap photo = photos.get(i);
            // The larger of the two scales makes the photo cover the whole bounds and crops the
            // overflow: a 1000x500 photo in a 500x500 area gets scale 1 and is drawn 1000x500, 500
            // px wider than the area.
            float scale = Math.max(b.width() / photo.getWidth(), b.height() / photo.getHeight());
            float dw = photo.getWidth() * scale;
            float dh = photo.getHeight() * scale;
            while (offsets.size() <= i) {
                offsets.add(new PointF());
            }
            PointF off = offsets.get(i);
            // The clamp is written back into the stored offset, so dragging past an edge builds up
            // no slack; in the example x stays within -250 to 250 and y is held at 0.
            off.x = Math.max(-(dw - b.width()) / 2, Math.min((dw - b.width()) / 2, off.x));
            off.y = Math.max(-(dh - b.height()) / 2, Math.min((dh - b.height()) / 2, off.y));
            float left = b.centerX() - dw / 2 + off.x;
            float top = b.centerY() - dh / 2 + off.y;
            canvas.save();
            // Clipping to the area's path keeps the photo inside slanted edges too, not only
            // inside the bounding box.
            canvas.clipPath(path);
            canvas.drawBitmap(photo, null, new RectF(left, top, left + dw, top + dh), photoPaint);
            canvas.restore();
        }
        if (needDrawLine) {
            for (Line line : puzzleLayout.getLines()) {
                // Line ends are kept in unit coordinates and scaled to pixels here.
                canvas.drawLine(line.start.x * w, line.start.y * h, line.end.x * w, line.end.y * h, linePaint);
            }
        }
        if (needDrawOuterLine) {
            float half = linePaint.getStrokeWidth() / 2;
            // Insetting by half the stroke keeps the whole border inside the view instead of
            // losing its outer half at the edges.
            canvas.drawRect(half, half, w - half, h - half, linePaint);
        }
    }

    private static Path path(PointF[] area, int w, int h) {
        Path path = new Path();
        for (int i = 0; i < area.length; i++) {
            if (i == 0) path.moveTo(area[i].x * w, area[i].y * h);
            else path.lineTo(area[i].x * w, area[i].y * h);
        }
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views; a view without a size is skipped,
        // which keeps the division below from dividing by zero.
        if (!touchEnable || puzzleLayout == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch is turned into unit coordinates so it can be tested against the
                // layout's areas.
                dragIndex = areaAt(event.getX() / getWidth(), event.getY() / getHeight());
                break;
            case MotionEvent.ACTION_MOVE:
                // An area that never got an offset, one with no photo after the last photo, is
                // ignored; an empty area with a lower index has an offset, but it is never drawn,
                // so dragging it changes nothing on screen.
                if (dragIndex >= 0 && dragIndex < offsets.size()) {
                    offsets.get(dragIndex).offset(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                break;
            default:
                dragIndex = -1;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Index of the area holding the unit point (x, y), or -1; an even-odd ray test. */
    private int areaAt(float x, float y) {
        List<PointF[]> areas = puzzleLayout.getAreas();
        for (int i = 0; i < areas.size(); i++) {
            PointF[] a = areas.get(i);
            boolean in = false;
            // For each edge from a[k] to a[j] that spans height y, the crossing of the horizontal
            // line at y is computed, and each crossing right of x flips the flag. Edges with equal
            // ends in y fail the first test, so the division never has a zero denominator.
            for (int j = 0, k = a.length - 1; j < a.length; k = j++) {
                if ((a[j].y > y) != (a[k].y > y) && x < (a[k].x - a[j].x) * (y - a[j].y) / (a[k].y - a[j].y) + a[j].x) {
                    in = !in;
                }
            }
            if (in) return i;
        }
        return -1;
    }
}
