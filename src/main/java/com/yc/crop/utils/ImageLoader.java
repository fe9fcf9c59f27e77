/*
 * Decodes an image path into a bitmap that fits a pixel budget and applies its EXIF orientation.
 * Each load opens three streams through the ContentResolver: one to read bounds, one to decode,
 * one to read EXIF. editorBudget derives a budget from the heap size, and preview makes a smaller
 * scaled copy for display.
 */
package com.yc.crop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.yc.basis.utils.FileUtilOld;

import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {

    private ImageLoader() {
    }

    /** Pixel budget for the editor: 1/20 of the max heap, clamped to 2M..16M. */
    public static long editorBudget() {
        long maximum = Runtime.getRuntime().maxMemory();
        // A 256 MB heap gives about 13.4M pixels; 512 MB would give 26.8M and is clamped to 16M.
        return Math.min(16_000_000L, Math.max(2_000_000L, maximum / 20));
    }

    /** Loads an EXIF-oriented copy, subsampled by powers of two to at most maxPixels. */
    public static Bitmap load(Context context, String path, long maxPixels) throws IOException {
        if (path == null || path.trim().isEmpty()) {
            throw new IOException("图片地址为空，请重新选图");
        }
        Uri uri = FileUtilOld.fileToUri(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the dimensions, so no pixel memory is allocated.
        bounds.inJustDecodeBounds = true;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, bounds);
        }
        // An unreadable or unsupported stream leaves the dimensions non-positive, which is
        // reported as an invalid image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("图片已失效或格式不受支持，请重新选图");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A zero or negative budget is treated as 1, so the loop still ends once the sampled size
        // reaches 1×1.
        long limitPixels = Math.max(1L, maxPixels);
        int sampleSize = 1;
        // Doubles the sample size until the rounded-up sampled size fits. For 4000×3000 under 2M,
        // size 2 gives 3M, still too big, and size 4 gives 1000×750, so 4 is used.
        while ((long) Math.ceil(bounds.outWidth / (double) sampleSize)
                * Math.ceil(bounds.outHeight / (double) sampleSize) > limitPixels) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap source;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(input, null, options);
        }
        if (source == null) {
            throw new IOException("无法读取图片，请重新选图");
        }

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // A fresh stream is opened because the previous one was used up by decoding.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input != null) {
                orientation = new ExifInterface(input).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException | RuntimeException ignored) {
            // Orientation metadata is optional; keep the pixels usable without it.
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90);
            case ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180);
            // Rotating by −90 gives the same result as the 270-degree rotation the tag describes.
            case ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1, 1);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1, -1);
            // Transpose and transverse combine a quarter turn with a horizontal mirror applied
            // after it.
            case ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
            }
            case ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
            }
            default -> {
                // Unknown/normal orientation: keep source pixels untouched.
            }
        }
        // Normal or unknown orientations keep the decoded bitmap and skip an extra full-size copy.
        if (!matrix.isIdentity()) {
            Bitmap oriented = Bitmap.createBitmap(
                    source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap came back.
            if (oriented != source) source.recycle();
            source = oriented;
        }
        return source;
    }

    public static Bitmap preview(Bitmap source, int maxSide) {
        // The ratio is capped at 1, so images are never enlarged; 4000×3000 with maxSide 1000
        // gives 0.25 and 1000×750.
        float ratio = Math.min(1f, (float) maxSide / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * ratio));
        int height = Math.max(1, Math.round(source.getHeight() * ratio));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
