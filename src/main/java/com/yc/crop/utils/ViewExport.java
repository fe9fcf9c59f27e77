/*
 * Exports a view as an image in two steps. capture records the view's drawing into a Picture at
 * its current size, and render replays that Picture into a new bitmap scaled so its longer side is
 * longEdge pixels.
 */
package com.yc.crop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.View;

public final class ViewExport {
    public static Picture capture(View view) {
        if (view.getWidth() < 1 || view.getHeight() < 1) throw new IllegalStateException("图片尚未加载完成");
        Picture picture = new Picture();
        Canvas recording = picture.beginRecording(view.getWidth(), view.getHeight());
        try {
            view.draw(recording);
        } finally {
            picture.endRecording();
        }
        return picture;
    }

    public static Bitmap render(Picture picture, int width, int height, int longEdge) {
        // For 1080×1920 with longEdge 4000, the scale is about 2.083, which gives 2250×4000.
        double scale = (double) longEdge / Math.max(width, height);
        int outWidth = Math.max(1, (int) Math.round(width * scale));
        int outHeight = Math.max(1, (int) Math.round(height * scale));
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // Each axis factor comes from the rounded output size, so the picture fills the bitmap
            // exactly.
            canvas.scale((float) outWidth / width, (float) outHeight / height);
            canvas.drawPicture(picture);
            return bitmap;
        } catch (RuntimeException | OutOfMemoryError e) {
            bitmap.recycle();
            throw e;
        }
    }

    private ViewExport() {
    }
}
