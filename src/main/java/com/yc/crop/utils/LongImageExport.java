/*
 * Stacks bitmaps top to bottom into one image as wide as the first bitmap, scaling each to that
 * width with its aspect ratio kept. The whole result is then scaled down evenly so its pixel count
 * stays within maxPixels.
 */
package com.yc.crop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.util.List;

public final class LongImageExport {

    private LongImageExport() {
    }

    public static Bitmap render(List<Bitmap> selected, long maxPixels) throws IOException {
        if (selected == null || selected.isEmpty()) {
            throw new IOException("请先选择图片");
        }
        // The first bitmap's width sets the width every image is scaled to; a null first entry is
        // refused by the loop below before the width is used.
        int width = selected.get(0) == null ? 0 : selected.get(0).getWidth();
        long totalHeight = 0;
        for (Bitmap bitmap : selected) {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IOException("图片已失效，请重新选择");
            }
            // Height after scaling to the common width; with width 1000, a 500×800 bitmap takes
            // 1600 rows, and at least 1.
            totalHeight += Math.max(1,
                    Math.round((float) (bitmap.getHeight() * width) / bitmap.getWidth()));
        }
        // The stacked height must fit in an int before a bitmap can be created.
        if (totalHeight < 1 || totalHeight > Integer.MAX_VALUE) {
            throw new IOException("长图尺寸过大，请减少图片数量");
        }
        // The square root scales both sides by the same factor; 1000×8000 (8M) under a 2M budget
        // gives 0.5 and 500×4000.
        double budgetScale = Math.sqrt((double) Math.max(1L, maxPixels) / (width * totalHeight));
        double scale = Math.min(1, budgetScale);
        int outWidth = Math.max(1, (int) Math.floor(width * scale));
        long outputHeight = Math.max(1, (int) Math.floor(totalHeight * scale));
        // Never let rounding raise the area above the budget.
        outputHeight = Math.max(1, (int) Math.min(outputHeight,
                Math.max(1L, maxPixels / outWidth)));
        Bitmap output = Bitmap.createBitmap(outWidth, (int) outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        long top = 0;
        for (Bitmap bitmap : selected) {
            // Edges are mapped from cumulative unscaled offsets, so neighbours share edges exactly
            // and the last image ends at outputHeight.
            int destinationTop = (int) (top * outputHeight / totalHeight);
            // Uses the same height formula as the first loop, so the final bottom equals
            // totalHeight.
            long bottom = top + Math.max(1, Math.round((float) (bitmap.getHeight() * width) / bitmap.getWidth()));
            int destinationBottom = (int) (bottom * outputHeight / totalHeight);
            canvas.drawBitmap(bitmap, null,
                    new Rect(0, destinationTop, outWidth, destinationBottom), paint);
            top = bottom;
        }
        return output;
    }
}
