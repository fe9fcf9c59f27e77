package com.yc.crop.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Free arrangement: each photo is drawn in its own rectangle, later photos on top. A touch picks
 * the topmost photo under the finger, brings it to the front and drags it.
 */
public class FreeFightView extends View {

    private final List<Bitmap> photos = new ArrayList<>();
    /** Where each photo is drawn; empty until the view has a size. */
    private final List<RectF> places = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int dragIndex = -1;
    private float lastX, lastY;

    public FreeFightView(Context context) {
        this(context, null);
    }

    public FreeFightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotos(List<Bitmap> bitmaps) {
        photos.clear();
        photos.addAll(bitmaps);
        places.clear();
        invalidate();
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** First places: three to a row, each photo's longer side 45% of the width, rows spread down. */
    private void place() {
        int w = getWidth();
        int h = getHeight();
        int rows = (photos.size() + 2) / 3;
        float size = w * 0.45f;
        for (int i = 0; i < photos.size(); i++) {
            Bitmap p = photos.get(i);
            float scale = size / Math.max(p.getWidth(), p.getHeight());
            float left = (w - size) * (i % 3) / 2f;
            float top = rows > 1 ? (h - size) * (i / 3) / (rows - 1f) : (h - size) / 2f;
            places.add(new RectF(left, top, left + p.getWidth() * scale, top + p.getHeight() * scale));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (places.size() != photos.size() && getWidth() > 0) {
            places.clear();
            place();
        }
        for (int i = 0; i < places.size(); i++) {
            canvas.drawBitmap(photos.get(i), null, places.get(i), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragIndex = -1;
                for (int i = places.size() - 1; i >= 0; i--) {
                    if (places.get(i).contains(x, y)) {
                        // To the front: the last one is drawn on top.
                        photos.add(photos.remove(i));
                        places.add(places.remove(i));
                        dragIndex = places.size() - 1;
                        invalidate();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    places.get(dragIndex).offset(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            default:
                dragIndex = -1;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
