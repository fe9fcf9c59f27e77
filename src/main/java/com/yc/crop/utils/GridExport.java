/*
 * Cuts a bitmap into a rows-by-columns grid and saves the results through SaveUtils.write.
 * Depending on outputMode it saves a copy with the inner grid lines drawn, each cell as its own
 * image, or both. All files share one base name made from the time and a random suffix. Batch
 * tallies saved and failed writes, writes whose gallery copy failed, the first saved path and the
 * piece paths, and finish turns a batch with nothing saved into an IOException.
 */
package com.yc.crop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public final class GridExport {

    private GridExport() {
    }

    /** outputMode: 0 whole grid image only, 1 sub-images only, other values both. */
    public static Batch save(Bitmap image, int rows, int columns, int outputMode,
                             int lineColor, float lineWidth) throws IOException {
        // Each cell needs at least one pixel, so the image must be at least columns wide and rows
        // tall; 3 columns on a 2-pixel-wide image are rejected.
        if (image == null || rows < 1 || columns < 1
                || image.getWidth() < columns || image.getHeight() < rows) {
            throw new IOException("图片尺寸过小，无法按此布局切图");
        }
        Batch batch = new Batch();
        // The whole grid image gets the suffix "_grid" and each piece a two-digit number, all
        // sharing this base.
        String base = "QT_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
        if (outputMode != 1) {
            Bitmap whole = null;
            try {
                // Lines are drawn on a mutable ARGB_8888 copy, so the caller's bitmap is left
                // unchanged.
                whole = image.copy(Bitmap.Config.ARGB_8888, true);
                if (whole == null) throw new IOException("图片合成失败");
                Canvas canvas = new Canvas(whole);
                Paint paint = new Paint();
                paint.setColor(lineColor);
                for (int i = 1; i < rows; i++) {
                    // Only inner lines are drawn, each a band lineWidth thick centred on the cut;
                    // with height 900 and 3 rows they sit at y = 300 and 600.
                    float y = (float) (image.getHeight() * i) / rows;
                    canvas.drawRect(0, y - lineWidth / 2f, image.getWidth(), y + lineWidth / 2f, paint);
                }
                for (int i = 1; i < columns; i++) {
                    float x = (float) (image.getWidth() * i) / columns;
                    canvas.drawRect(x - lineWidth / 2f, 0, x + lineWidth / 2f, image.getHeight(), paint);
                }
                batch.add(SaveUtils.write(whole, false, 100, "imagePhoto", base + "_grid"), false);
            } catch (IOException | RuntimeException | OutOfMemoryError ignored) {
                batch.failed++;
            } finally {
                if (whole != null && whole != image) whole.recycle();
            }
        }
        if (outputMode != 0) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    Bitmap piece = null;
                    try {
                        // Multiplying before dividing makes neighbouring cells share edges with no
                        // gaps; width 1000 in 3 columns gives 0–333, 333–666 and 666–1000.
                        int left = image.getWidth() * x / columns;
                        int top = image.getHeight() * y / rows;
                        int right = image.getWidth() * (x + 1) / columns;
                        int bottom = image.getHeight() * (y + 1) / rows;
                        piece = Bitmap.createBitmap(image, left, top, right - left, bottom - top);
                        batch.add(SaveUtils.write(piece, false, 100, "imagePhoto",
                                base + "_" + String.format(Locale.US, "%02d", y * columns + x + 1)), true);
                    } catch (IOException | RuntimeException ignored) {
                        batch.failed++;
                    } catch (OutOfMemoryError ignored) {
                        // Out of memory: count this and all remaining pieces as failed and stop.
                        batch.failed += rows * columns - (y * columns + x);
                        return finish(batch);
                    } finally {
                        // createBitmap may return the source itself when the cell covers the whole
                        // image (a 1×1 grid), which must not be recycled.
                        if (piece != null && piece != image) piece.recycle();
                    }
                }
            }
        }
        return finish(batch);
    }

    private static Batch finish(Batch batch) throws IOException {
        // Partial success returns the batch; only a batch with nothing saved fails. As a short
        // Chinese message without a slash, it reaches ExportJob's failed callback unchanged.
        if (batch.saved == 0) throw new IOException("保存失败，请检查存储空间后重试");
        return batch;
    }

    /** One batch of saved results. */
    public static final class Batch {
        /**
         * Counts every successful write, the whole grid image included.
         */
        public int saved;
        public int failed;
        /**
         * Counts saved files whose SaveUtils result reports the gallery write as failed.
         */
        public int galleryFailed;
        /**
         * Path of the first saved file, which is the grid image whenever that write succeeded.
         */
        public String preview;
        /** Paths in output order (sliced pieces only; whole-grid path is excluded). */
        public final ArrayList<String> pieces = new ArrayList<>();

        /**
         * With saved 8, failed 1 and galleryFailed 0, this reports 8 saved, then the failure note,
         * then that all were written to the system gallery.
         */
        public String status() {
            return "已保存" + saved + "张" + (failed > 0 ? "，" + failed + "张失败，请重试" : "")
                    + (galleryFailed > 0 ? "；其中" + galleryFailed + "张仅保存到作品，系统相册写入失败"
                    : "，已写入系统相册");
        }

        private void add(SaveUtils.Result result, boolean piece) {
            saved++;
            if (!result.gallerySaved) galleryFailed++;
            if (preview == null) preview = result.path;
            if (piece) pieces.add(result.path);
        }
    }
}
