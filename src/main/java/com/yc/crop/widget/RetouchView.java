/*
 * Paints user strokes over a bitmap shown in a zoomable, pannable canvas, storing each stroke's
 * points as fractions of the image's width and height so one stroke list can be replayed at any
 * resolution. Touch handling builds Stroke objects in the shared strokes list. It normalizes each
 * point against the bounds rectangle, which onDraw recomputes every frame, so points map correctly
 * only after a draw has set bounds. onDraw and the static render both call drawStrokes, so the
 * on-screen preview and the exported bitmap use the same stroke logic. Two-finger gestures pan and
 * zoom, and they discard any stroke in progress.
 */
package com.yc.crop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/** Retouch canvas that keeps strokes in normalized image coordinates and supports pinch zoom and two-finger pan. */
public final class RetouchView extends View {
    public interface Permission { boolean allowed(); }
    /**
     * The constants are private, so setMode receives raw ints; any mode other than ERASE or
     * PATTERN, including the default 0, takes the downscaled-tile branch of drawStrokes.
     */
    private static final int REPAIR = 1, ERASE = 2, PATTERN = 3;

    public static final class Stroke {
        /**
         * Points hold x and y in 0..1 of the image size, and radius is a fraction of the image's
         * shorter side, so the drawn width is radius * min(w, h) * 2.
         */
        public final ArrayList<PointF> points = new ArrayList<>(); public final int mode; public final float radius;
        Stroke(int value, float r) { mode = value; radius = r; }
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private Bitmap image;
    private Bitmap original;
    private Permission permission;
    private RectF bounds = new RectF();
    /**
     * zoom stays within 1..6 through the scale listener; panX and panY are screen-pixel offsets
     * from centre, clamped in onDraw; lastX and lastY hold the previous two-finger midpoint.
     */
    private float zoom = 1f, panX, panY, lastX, lastY;
    private boolean navigating;
    /**
     * For a 1000x800 image the default gives a stroke width of 0.035 * 800 * 2 = 56 pixels.
     */
    private float radius = 0.035f;
    private int mode, previewBackground;
    private final ScaleGestureDetector scaler;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public void setPreviewBackground(int color) {
        previewBackground = color;
        invalidate();
    }

    public void setPermission(Permission value) {
        permission = value;
    }

    public RetouchView(Context c) {
        super(c);
        scaler = new ScaleGestureDetector(c, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor multiplies the current zoom, so 5 * 1.5 = 7.5 clamps to 6, and
                // pinching in below 1 stays at 1.
                zoom = Math.max(1f, Math.min(6f, zoom * detector.getScaleFactor())); invalidate(); return true;
            }
        });
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setContentDescription("图片画布，手指涂抹需要处理的区域");
    }

    /**
     * Strokes and view state are reset so that strokes from a previous image are not replayed onto
     * the new one.
     */
    public void setImages(Bitmap working, Bitmap source) { image = working; original = source; strokes.clear(); current = null; zoom = 1; panX = panY = 0; invalidate(); }
    public void clear() { strokes.clear(); invalidate(); }
    public void setMode(int value) { mode = value; }
    public void setRadius(float value) { radius = value; }
    /**
     * Removes the last stroke in the list, which is the one being drawn if a finger is still down.
     */
    public void undo() { if (!strokes.isEmpty()) strokes.remove(strokes.size() - 1); invalidate(); }
    /**
     * The list is new, but it holds the same Stroke objects as the view.
     */
    public ArrayList<Stroke> snapshot() { return new ArrayList<>(strokes); }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); if (image == null || image.isRecycled()) return;
        // For a 1080x1600 view and a 2000x1000 image, fit = min(0.54, 1.6) = 0.54, which shows the
        // image at 1080x540 before zoom.
        float fit = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float w = image.getWidth() * fit, h = image.getHeight() * fit, scale = fit * zoom, sw = w * zoom, sh = h * zoom;
        // Panning may only reach as far as the zoomed image overflows the view: at sw = 2160 in a
        // 1080-wide view, maxX = 540, and an image smaller than the view stays centred.
        float maxX = Math.max(0, (sw - getWidth()) / 2f), maxY = Math.max(0, (sh - getHeight()) / 2f);
        // Clamping here rather than in touch handling also pulls the pan back in after the zoom
        // shrinks.
        panX = Math.max(-maxX, Math.min(maxX, panX)); panY = Math.max(-maxY, Math.min(maxY, panY));
        // bounds is the image's on-screen rectangle, and onTouchEvent uses it to hit-test and
        // normalize touches.
        bounds.set((getWidth() - sw) / 2f + panX, (getHeight() - sh) / 2f + panY, (getWidth() + sw) / 2f + panX, (getHeight() + sh) / 2f + panY);
        // After the translate and scale, drawing uses image pixel coordinates, and the clip keeps
        // the background and strokes inside the image.
        int marker = canvas.save(); canvas.translate(bounds.left, bounds.top); canvas.scale(scale, scale); canvas.clipRect(0, 0, image.getWidth(), image.getHeight());
        paint.setColor(previewBackground == 0 ? 0xffdddddd : previewBackground);
        canvas.drawRect(0, 0, image.getWidth(), image.getHeight(), paint);
        // No preview background: draw a checkerboard so transparent areas are visible
        if (previewBackground == 0) {
            // The cell size is 1/24 of the image width, but at least 8 image pixels, so a
            // 2000-wide image gets 83-pixel cells.
            int grid = Math.max(8, image.getWidth() / 24); paint.setColor(0xfff8f8f8);
            for (int y = 0; y < image.getHeight(); y += grid) for (int x = 0; x < image.getWidth(); x += grid) if (((x / grid) + (y / grid)) % 2 == 0) canvas.drawRect(x, y, x + grid, y + grid, paint);
        }
        // The offscreen layer lets CLEAR-mode erase strokes remove only image pixels, so the
        // background and checkerboard beneath show through.
        int opaque = canvas.saveLayer(0, 0, image.getWidth(), image.getHeight(), null);
        canvas.drawBitmap(image, 0, 0, null); drawStrokes(canvas, image, original, strokes); canvas.restoreToCount(opaque);
        canvas.restoreToCount(marker);
    }

    /**
     * Copies source into a mutable ARGB_8888 bitmap and applies the strokes at full source
     * resolution; update supplies the pixels for PATTERN strokes.
     */
    public static Bitmap render(Bitmap source, Bitmap update, List<Stroke> values) {
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true); output.setHasAlpha(true);
        drawStrokes(new Canvas(output), source, update, values); return output;
    }

    private static void drawStrokes(Canvas canvas, Bitmap source, Bitmap update, List<Stroke> values) {
        // The tile is built at most once per call, shared by all tile-mode strokes, and recycled
        // at the end.
        Bitmap tile = null;
        for (Stroke value : values) {
            Path path = new Path();
            for (int i = 0; i < value.points.size(); i++) {
                // Normalized points scale back to source pixels, e.g. x 0.5 on a 2000-wide image
                // becomes 1000.
                PointF point = value.points.get(i); float x = point.x * source.getWidth(), y = point.y * source.getHeight();
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            // A tap yields a one-point path, so a 0.1-pixel segment is added to give the round cap
            // something to render as a dot.
            if (value.points.size() == 1) { PointF point = value.points.get(0); path.lineTo(point.x * source.getWidth() + .1f, point.y * source.getHeight() + .1f); }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); paint.setStyle(Paint.Style.STROKE); paint.setStrokeCap(Paint.Cap.ROUND); paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(value.radius * Math.min(source.getWidth(), source.getHeight()) * 2f);
            // The PATTERN shader has no local matrix, so pixels from update are painted at their
            // own pixel coordinates.
            if (value.mode == ERASE) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            else if (value.mode == PATTERN) paint.setShader(new BitmapShader(update, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            else {
                // Downscaled copy stretched back over the image
                if (tile == null) tile = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 32), Math.max(1, source.getHeight() / 32), false);
                BitmapShader shader = new BitmapShader(tile, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP); Matrix matrix = new Matrix();
                // A 2000x1000 source gives a 62x31 tile, which stretches back by about 32.26 on
                // each axis.
                matrix.setScale((float) source.getWidth() / tile.getWidth(), (float) source.getHeight() / tile.getHeight());
                // Only REPAIR filters the stretched tile into a smooth blur; other modes draw it
                // unfiltered as blocky cells.
                shader.setLocalMatrix(matrix); paint.setShader(shader); paint.setFilterBitmap(value.mode == REPAIR);
            }
            canvas.drawPath(path, paint);
        }
        // createScaledBitmap can return the source itself when the sizes match, so this check
        // stops the caller's bitmap from being recycled.
        if (tile != null && tile != source) tile.recycle();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The permission callback is checked on every event, and returning false drops the whole
        // gesture.
        if (!isEnabled() || (permission != null && !permission.allowed())) return false; scaler.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // A second finger cancels the stroke in progress by removing it from the list.
            if (current != null) { strokes.remove(current); current = null; }
            float x = (event.getX(0) + event.getX(1)) / 2f, y = (event.getY(0) + event.getY(1)) / 2f;
            // The first multi-finger event only records the midpoint, so the pan does not jump.
            if (navigating) { panX += x - lastX; panY += y - lastY; }
            // A cancelled gesture ends the navigation here, since no single-finger up follows it.
            lastX = x; lastY = y; navigating = event.getActionMasked() != MotionEvent.ACTION_CANCEL; getParent().requestDisallowInterceptTouchEvent(navigating); invalidate(); return true;
        }
        // After a two-finger gesture, the remaining finger's events are swallowed until it lifts,
        // so it cannot start a stroke.
        if (navigating) { if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) { navigating = false; getParent().requestDisallowInterceptTouchEvent(false); } return true; }
        // Only ACTION_DOWN must land inside the image; later moves may leave it and are clamped to
        // 0..1 below.
        if (image == null || (!bounds.contains(event.getX(), event.getY()) && event.getActionMasked() == MotionEvent.ACTION_DOWN)) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // At 200 strokes the down event is still consumed but current stays null, so the moves
            // that follow add nothing.
            if (strokes.size() >= 200) { Toast.makeText(getContext(), "已达200笔，请撤销部分笔画或导出", Toast.LENGTH_SHORT).show(); return true; }
            current = new Stroke(mode, radius); strokes.add(current);
        }
        if (current != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            // Each stroke keeps at most 4000 points; with bounds.left 0 and width 1080, a touch at
            // x 540 stores 0.5.
            if (current.points.size() < 4000) current.points.add(new PointF(Math.max(0, Math.min(1, (event.getX() - bounds.left) / bounds.width())), Math.max(0, Math.min(1, (event.getY() - bounds.top) / bounds.height()))));
            invalidate();
        }
        // performClick is called when a stroke ends, so click accessibility events fire for the
        // gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { current = null; getParent().requestDisallowInterceptTouchEvent(false); performClick(); }
        return true;
    }

    @Override public boolean performClick() { super.performClick(); return true; }
}
