package com.yc.crop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.utils.DeviceUtils;

/**
 * Crop frame drawn over the shown image. The frame is kept in the image view's own pixels; the
 * user drags it inside to move it and a corner to resize it. getLocation gives left, top, right,
 * bottom in the coordinates of the image view's parent.
 */
public class CropView extends View {
    private ImageView image;
    /** Frame relative to the image view's top-left corner. */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] a = new int[2], b = new int[2];
    private int mode; // 0 none, 1 move, 2..5 corner lt, rt, lb, rb
    private float lastX, lastY;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(ImageView imageView) {
        image = imageView;
        reset();
    }

    /** Restores the frame to the whole image. */
    public void reset() {
        if (image != null) frame.set(0, 0, image.getWidth(), image.getHeight());
        invalidate();
    }

    public int[] getLocation() {
        if (image == null) return new int[]{getLeft(), getTop(), getRight(), getBottom()};
        if (frame.isEmpty()) reset();
        return new int[]{image.getLeft() + Math.round(frame.left), image.getTop() + Math.round(frame.top),
                image.getLeft() + Math.round(frame.right), image.getTop() + Math.round(frame.bottom)};
    }

    /** Offset of the image view inside this view. */
    private float[] offset() {
        image.getLocationInWindow(a);
        getLocationInWindow(b);
        return new float[]{a[0] - b[0], a[1] - b[1]};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) return;
        if (frame.isEmpty()) frame.set(0, 0, image.getWidth(), image.getHeight());
        float[] o = offset();
        RectF f = new RectF(frame);
        f.offset(o[0], o[1]);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(o[0], o[1], o[0] + image.getWidth(), f.top, paint);
        canvas.drawRect(o[0], f.bottom, o[0] + image.getWidth(), o[1] + image.getHeight(), paint);
        canvas.drawRect(o[0], f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, o[0] + image.getWidth(), f.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DeviceUtils.dip2px(1.5f));
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        float r = DeviceUtils.dip2px(5);
        canvas.drawCircle(f.left, f.top, r, paint);
        canvas.drawCircle(f.right, f.top, r, paint);
        canvas.drawCircle(f.left, f.bottom, r, paint);
        canvas.drawCircle(f.right, f.bottom, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) return false;
        float[] o = offset();
        float x = event.getX() - o[0], y = event.getY() - o[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = DeviceUtils.dip2px(24);
                boolean l = Math.abs(x - frame.left) < slop, r = Math.abs(x - frame.right) < slop;
                boolean t = Math.abs(y - frame.top) < slop, bt = Math.abs(y - frame.bottom) < slop;
                if (l && t) mode = 2;
                else if (r && t) mode = 3;
                else if (l && bt) mode = 4;
                else if (r && bt) mode = 5;
                else if (frame.contains(x, y)) mode = 1;
                else mode = 0;
                lastX = x;
                lastY = y;
                return mode != 0;
            case MotionEvent.ACTION_MOVE:
                move(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                mode = 0;
                return true;
        }
    }

    private void move(float dx, float dy) {
        float w = image.getWidth(), h = image.getHeight(), min = Math.min(DeviceUtils.dip2px(40), Math.min(w, h));
        if (mode == 1) {
            dx = Math.max(-frame.left, Math.min(dx, w - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, h - frame.bottom));
            frame.offset(dx, dy);
            return;
        }
        if (mode == 2 || mode == 4) frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - min));
        if (mode == 3 || mode == 5) frame.right = Math.min(w, Math.max(frame.right + dx, frame.left + min));
        if (mode == 2 || mode == 3) frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - min));
        if (mode == 4 || mode == 5) frame.bottom = Math.min(h, Math.max(frame.bottom + dy, frame.top + min));
    }
}
