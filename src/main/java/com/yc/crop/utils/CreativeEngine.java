/*
 * Builds new Android bitmaps from existing ones with Canvas: center-cropped squares, themed
 * collages, a numbered 3×3 split, story boards, watermarks, pixelated regions, page splits and
 * long-screenshot stitching. Most renderers allocate an ARGB_8888 output and draw into it through
 * cover and label. cover scales a source to fill a rectangle and clips the overflow. label draws
 * centered bold text that shrinks to fit. pages relies on pageCount to validate its arguments and
 * bound the slice count before cutting. stitch brings frames to one width, gets each seam from a
 * fixed percentage or from overlap's pixel search, then scales the joined height to a pixel
 * budget.
 */
package com.yc.crop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CreativeEngine {
    /**
     * Shared by several draw calls and never modified, so reusing it across calls carries no
     * state; filtering smooths scaled bitmaps.
     */
    private static final Paint FILTER = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private CreativeEngine() {}

    public static Bitmap square(Bitmap source, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        cover(canvas, source, new RectF(0, 0, size, size));
        return output;
    }

    /**
     * The scale is the larger of the two ratios, so the image fills both dimensions and the excess
     * is centered and clipped. For a 600×400 source into 300×300, the ratios are 0.5 and 0.75, so
     * the image is drawn 450×300 from x=-75 and 75 px are cut from each side. The save and restore
     * pair keeps the clip from leaking into the caller's canvas.
     */
    public static void cover(Canvas canvas, Bitmap source, RectF target) {
        float scale = Math.max(target.width() / source.getWidth(), target.height() / source.getHeight());
        float width = source.getWidth() * scale;
        float height = source.getHeight() * scale;
        int save = canvas.save();
        canvas.clipRect(target);
        canvas.drawBitmap(source, null, new RectF(target.centerX() - width / 2f, target.centerY() - height / 2f, target.centerX() + width / 2f, target.centerY() + height / 2f), FILTER);
        canvas.restoreToCount(save);
    }

    /**
     * Type 1 clips to a heart, type 2 adds a border, type 3 draws a 3×3 pattern, type 4 adds a
     * captioned band, and any other value draws a plain full cover. text must be non-null because
     * isEmpty is called on it.
     */
    public static Bitmap creative(Bitmap source, int type, String text, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        float cell = size / 3f;
        if (type == 1) {
            Path heart = new Path();
            // The path starts at the bottom tip, and two cubics with control points outside the
            // bitmap meet at the top notch (0.5, 0.24) and return. Clipping to it before cover
            // keeps the photo inside the heart.
            heart.moveTo(size * 0.5f, size * 0.88f);
            heart.cubicTo(-size * 0.25f, size * 0.35f, size * 0.12f, -size * 0.15f, size * 0.5f, size * 0.24f);
            heart.cubicTo(size * 0.88f, -size * 0.15f, size * 1.25f, size * 0.35f, size * 0.5f, size * 0.88f);
            int save = canvas.save();
            canvas.clipPath(heart);
            cover(canvas, source, new RectF(0, 0, size, size));
            canvas.restoreToCount(save);
        } else if (type == 2) {
            // The white border is half a cell, size/6 per side; with size 900 the photo fills
            // 150..750.
            float edge = cell * 0.5f;
            cover(canvas, source, new RectF(edge, edge, size - edge, size - edge));
        } else if (type == 3) {
            for (int i = 0; i < 9; i++) {
                // Cell i sits at column i%3 and row i/3. Even indices (corners and centre) each
                // get the whole source cropped to the cell; odd ones get a tinted tile with text.
                RectF dst = new RectF((i % 3) * cell, (i / 3) * cell, (i % 3 + 1) * cell, (i / 3 + 1) * cell);
                if (i % 2 == 0) cover(canvas, source, dst);
                else {
                    Paint paint = new Paint();
                    paint.setColor(0xffffeee8);
                    canvas.drawRect(dst, paint);
                    label(canvas, text.isEmpty() ? "美好日常" : text, dst.centerX(), dst.centerY(), cell * 0.13f, 0xffbb5348);
                }
            }
        } else {
            cover(canvas, source, new RectF(0, 0, size, size));
            if (type == 4) {
                Paint scrim = new Paint();
                scrim.setColor(0x55000000);
                // The translucent band spans 32% to 68% of the height, and the label is centred at
                // 52%.
                canvas.drawRect(0, size * .32f, size, size * .68f, scrim);
                label(canvas, text.isEmpty() ? "记录美好" : text, size / 2f, size * .52f, size * .13f, Color.WHITE);
            }
        }
        return output;
    }

    public static void label(Canvas canvas, String text, float cx, float cy, float size, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(size);
        while (p.measureText(text) > canvas.getWidth() * .88f && p.getTextSize() > 6f) p.setTextSize(p.getTextSize() * .9f);
        // ascent is negative, so subtracting half of ascent+descent puts the glyphs' vertical
        // middle on cy.
        canvas.drawText(text, cx, cy - (p.ascent() + p.descent()) / 2f, p);
    }

    public static Bitmap publication(Bitmap source, int spacing, boolean number, boolean reverse) {
        // The tile side is a third of the source width, and each tile is drawn into a width×width
        // square whatever the source height.
        int width = source.getWidth() / 3;
        // Three tiles plus four gaps: a 900 px wide source with spacing 10 gives 300 px tiles and
        // a 940 px square.
        int out = width * 3 + spacing * 4;
        Bitmap output = Bitmap.createBitmap(out, out, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(0xffeceef2);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int index = 0; index < 9; index++) {
            // With reverse the grid order is reversed, so slot 0 shows source slice 8. The badge
            // number is mapped+1, which is the source position, not the slot.
            int mapped = reverse ? 8 - index : index;
            Rect src = new Rect((mapped % 3) * source.getWidth() / 3, (mapped / 3) * source.getHeight() / 3, (mapped % 3 + 1) * source.getWidth() / 3, (mapped / 3 + 1) * source.getHeight() / 3);
            RectF dst = new RectF(spacing + (index % 3) * (width + spacing), spacing + (index / 3) * (width + spacing), spacing + (index % 3) * (width + spacing) + width, spacing + (index / 3) * (width + spacing) + width);
            canvas.drawBitmap(source, src, dst, FILTER);
            if (number) {
                p.setColor(0xb3000000);
                canvas.drawCircle(dst.left + width * .12f, dst.top + width * .12f, width * .09f, p);
                label(canvas, String.valueOf(mapped + 1), dst.left + width * .12f, dst.top + width * .12f, width * .10f, Color.WHITE);
            }
        }
        return output;
    }

    /**
     * Theme 0 puts two images side by side, theme 1 shows up to four and theme 2 up to six. With
     * an empty header, theme indexes the three-entry title array, so it must be 0, 1 or 2.
     */
    public static Bitmap story(List<Bitmap> images, int theme, String header, String caption, int width) {
        int height = theme == 2 ? width * 4 / 3 : width * 5 / 4;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(theme == 1 ? 0xfffff6ed : 0xfff5f7fa);
        int margin = width / 18;
        String title = header.isEmpty() ? new String[]{"好物对比", "旅行日记", "活动记录"}[theme] : header;
        label(canvas, title, width / 2f, margin * 2, width * .055f, 0xff233348);
        int top = margin * 4;
        int bottom = height - margin * 3;
        if (theme == 0) {
            // i % size repeats the only image when one is given; an empty list fails on the
            // modulo.
            for (int i = 0; i < 2; i++) cover(canvas, images.get(i % images.size()), new RectF(margin + i * (width / 2f), top, width / 2f - margin + i * (width / 2f), bottom));
        } else {
            int count = Math.min(images.size(), theme == 1 ? 4 : 6);
            // Rows round up: five images give three rows, and the last row holds one image in the
            // left column.
            int rows = (count + 1) / 2;
            float cell = (width - margin * 3) / 2f;
            // With width 1080 and theme 1: height 1350, margin 60, top 240, bottom 1170; four
            // images give cell 450 and h (930-60)/2 = 435.
            float h = (bottom - top - margin * (rows - 1)) / (float) rows;
            for (int i = 0; i < count; i++) {
                float left = margin + (i % 2) * (cell + margin), y = top + (i / 2) * (h + margin);
                cover(canvas, images.get(i), new RectF(left, y, left + cell, y + h));
            }
        }
        label(canvas, caption.isEmpty() ? "把值得记住的瞬间，留在这里" : caption, width / 2f, height - margin * 1.5f, width * .027f, 0xff677080);
        return output;
    }

    /**
     * With mark null the text is drawn; otherwise the image is. At short side 1000 and sizePercent
     * 50, text is 50 px high while a mark is 200 px wide.
     */
    public static Bitmap watermark(Bitmap source, Bitmap mark, String text, int maxSide, int alpha, int position, int sizePercent, boolean tile) {
        Bitmap preview = ImageLoader.preview(source, maxSide);
        Bitmap out = preview.copy(Bitmap.Config.ARGB_8888, true);
        // Only the intermediate preview is recycled, and only when it is a different object;
        // source stays with the caller.
        if (preview != source) preview.recycle();
        Canvas canvas = new Canvas(out);
        float shortSide = Math.min(out.getWidth(), out.getHeight());
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setColor(Color.WHITE);
        p.setAlpha(alpha);
        p.setTextSize(sizePercent * shortSide / 1000f);
        p.setShadowLayer(2f, 1f, 1f, 0xaa000000);
        float w = mark == null ? p.measureText(text) : sizePercent * shortSide / 250f;
        float h = mark == null ? p.getTextSize() * 1.4f : mark.getHeight() * w / mark.getWidth();
        if (mark != null) {
            // Fits the mark within 80% of each output dimension and never enlarges it.
            float scale = Math.min(1f, Math.min(out.getWidth() * .8f / w, out.getHeight() * .8f / h));
            w *= scale;
            h *= scale;
        } else {
            while (w > out.getWidth() * .8f && p.getTextSize() > 1) {
                p.setTextSize(p.getTextSize() * .9f);
                w = p.measureText(text);
                h = p.getTextSize() * 1.4f;
            }
        }
        float margin = shortSide * .04f;
        int repeats = tile ? 12 : 1;
        for (int index = 0; index < repeats; index++) {
            // Position 0 is top-left inset by margin, 1 is centred, and any other value is
            // bottom-right. Tiling draws 12 copies, 3 columns at 0.25, 1.25 and 2.25 thirds by 4
            // rows at 0.5 to 3.5 quarters.
            float x = tile ? (index % 3 + 0.25f) * out.getWidth() / 3f : (position == 0 ? margin : (position == 1 ? (out.getWidth() - w) / 2f : out.getWidth() - w - margin));
            float y = tile ? (index / 3 + 0.5f) * out.getHeight() / 4f : (position == 0 ? margin : (position == 1 ? (out.getHeight() - h) / 2f : out.getHeight() - h - margin));
            // For text, subtracting the negative ascent moves the baseline down so the glyph tops
            // sit at y, as the mark's top does.
            if (mark != null) canvas.drawBitmap(mark, null, new RectF(x, y, x + w, y + h), p);
            else canvas.drawText(text, x, y - p.ascent(), p);
        }
        return out;
    }

    /**
     * Regions are fractions of the image size in 0..1. Each one is pixelated by shrinking the area
     * and drawing it back at full size.
     */
    public static Bitmap redact(Bitmap source, List<RectF> regions, boolean smooth) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (RectF normalized : regions) {
            // Left and top round down and right and bottom round up, each at least one pixel wide
            // and clamped to the image. At width 1000, left 0.1234 becomes 123.
            int left = Math.max(0, (int) (normalized.left * out.getWidth()));
            int top = Math.max(0, (int) (normalized.top * out.getHeight()));
            int right = Math.min(out.getWidth(), Math.max(left + 1, (int) Math.ceil(normalized.right * out.getWidth())));
            int bottom = Math.min(out.getHeight(), Math.max(top + 1, (int) Math.ceil(normalized.bottom * out.getHeight())));
            // Regions lying entirely outside the image collapse here and are skipped.
            if (left >= right || top >= bottom) continue;
            Bitmap tile = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
            int factor = smooth ? 18 : 28;
            // A 280 px area with factor 28 shrinks to 10 px. Drawn back unfiltered, it becomes
            // hard 28 px blocks; smooth uses finer blocks and filtering.
            Bitmap small = Bitmap.createScaledBitmap(tile, Math.max(1, tile.getWidth() / factor), Math.max(1, tile.getHeight() / factor), false);
            Paint paint = new Paint();
            paint.setFilterBitmap(smooth);
            canvas.drawBitmap(small, null, new Rect(left, top, right, bottom), paint);
            // The create calls may hand back the same object, so only distinct intermediates are
            // recycled.
            if (small != tile) small.recycle();
            if (tile != source) tile.recycle();
        }
        return out;
    }

    public static Bitmap pagePreview(Bitmap source, int pageHeight, int overlap) {
        Bitmap preview = ImageLoader.preview(source, 1600);
        Bitmap out = preview.copy(Bitmap.Config.ARGB_8888, true);
        if (preview != source) preview.recycle();
        Canvas canvas = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xffef624d);
        p.setStrokeWidth(3f);
        // Maps source rows to preview rows, so each line marks where a page from pages starts.
        float ratio = out.getHeight() / (float) source.getHeight();
        int index = 1;
        int y = 0;
        while (y < source.getHeight()) {
            float pos = y * ratio;
            canvas.drawLine(0, pos, out.getWidth(), pos, p);
            label(canvas, "第" + index + "页", out.getWidth() / 2f, Math.min(out.getHeight() - 12, pos + 20), 16, 0xffef624d);
            // Uses the same end test as pages, so the markers match the real slices; the index cap
            // below also bounds the loop.
            if (y + pageHeight >= source.getHeight()) break;
            y += pageHeight - overlap;
            // Mark at most 100 pages
            if (++index > 100) break;
        }
        return out;
    }

    /**
     * Counts slices taken every pageHeight-overlap rows until one reaches the bottom. Height 2500,
     * page 1000, overlap 100: the step is 900, (2399)/900+1 = 3 pages at 0, 900 and 1800. The long
     * arithmetic avoids int overflow, and sources shorter than the overlap still give 1.
     */
    public static int pageCount(int sourceHeight, int pageHeight, int overlap) {
        if (sourceHeight < 1 || pageHeight < 1 || overlap < 0 || overlap >= pageHeight) throw new IllegalArgumentException("分页参数无效");
        return (int) (Math.max(0, sourceHeight - (long) pageHeight + pageHeight - overlap - 1) / (pageHeight - overlap) + 1);
    }

    public static ArrayList<Bitmap> pages(Bitmap source, int pageHeight, int overlap) {
        ArrayList<Bitmap> out = new ArrayList<>();
        // Clamping keeps pageCount from rejecting the page height or overlap, and keeps the step
        // at least one row.
        int height = Math.max(1, pageHeight), spacing = Math.max(0, Math.min(overlap, height - 1));
        int count = pageCount(source.getHeight(), height, spacing);
        // Rejects oversized splits before any slice is allocated.
        if (count > 100) throw new IllegalArgumentException("分页超过100张，请增加页面高度");
        for (int y = 0; y < source.getHeight(); y += height - spacing) {
            int crop = Math.min(height, source.getHeight() - y);
            out.add(Bitmap.createBitmap(source, 0, y, source.getWidth(), crop));
            // Stops once a slice reaches the bottom, so no tail slice lies wholly inside the
            // previous one.
            if (y + crop >= source.getHeight()) break;
            if (out.size() >= 100) throw new IllegalArgumentException("分页超过100张，请增加页面高度");
        }
        return out;
    }

    /** Crops the fixed top/bottom regions of each frame, finds the overlaps and stitches the frames within a pixel budget. */
    public static Stitch stitch(List<Bitmap> sources, int topCrop, int bottomCrop, int overlapPercent, long maxPixels) throws IOException {
        ArrayList<Bitmap> frames = new ArrayList<>();
        // One seam per adjacent pair. An empty list fails later at frames.get(0).
        int[] overlaps = new int[Math.max(0, sources.size() - 1)];
        // The finally block recycles every scaled frame on success or failure, except any that is
        // itself one of the sources.
        try {
        for (Bitmap source : sources) {
            // Crops are percentages of height: 2000 px with 10 and 15 keeps rows 200..1700.
            int top = source.getHeight()*topCrop/100, bottom = source.getHeight()*(100-bottomCrop)/100;
            if (bottom <= top) throw new IOException("裁掉的固定区域过多");
            Bitmap cropped = Bitmap.createBitmap(source, 0, top, source.getWidth(), bottom-top);
            // Every frame is scaled to the first source's width, capped at 1440, so all frames
            // share one width on the output canvas.
            int width = Math.min(sources.get(0).getWidth(), 1440);
            int height = Math.max(1, Math.round((float) (cropped.getHeight()*width)/cropped.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
            if (cropped != source && cropped != scaled) cropped.recycle();
            frames.add(scaled);
        }
        int uncertain = 0;
        for (int index = 1; index < frames.size(); index++) {
            // A non-negative overlapPercent applies a fixed fraction of the shorter frame; a
            // negative one asks overlap to search.
            int detected = overlapPercent >= 0 ? Math.min(frames.get(index - 1).getHeight(), frames.get(index).getHeight())*overlapPercent/100 : overlap(frames.get(index - 1), frames.get(index));
            // An unmatched seam is counted and butt-joined with no overlap.
            if (detected < 0) { uncertain++; detected = 0; }
            overlaps[index - 1] = detected;
        }
        long virtualHeight = frames.get(0).getHeight();
        for (int index = 1; index < frames.size(); index++) virtualHeight += frames.get(index).getHeight() - overlaps[index - 1];
        int virtualWidth = frames.get(0).getWidth();
        // Both sides scale by the same square-root factor, so the area stays within maxPixels, and
        // it never enlarges. At 1440×20000 with a budget of 7.2M the factor is 0.5, giving
        // 720×10000.
        double scale = Math.min(1d, Math.sqrt((double) maxPixels / ((long) virtualWidth * virtualHeight)));
        int width = Math.max(1, (int) (virtualWidth * scale)), height = Math.max(1, (int) (virtualHeight * scale));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output); long y = 0;
        for (int index = 0; index < frames.size(); index++) {
            Bitmap frame = frames.get(index); int overlap = index == 0 ? 0 : overlaps[index - 1];
            // Each frame's top overlap rows are skipped. Deriving edges from the running virtual y
            // keeps adjacent frames flush despite rounding.
            int bottom = (int) ((y + frame.getHeight() - overlap) * (long) height / virtualHeight);
            canvas.drawBitmap(frame, new Rect(0, overlap, frame.getWidth(), frame.getHeight()), new Rect(0, (int) (y * height / virtualHeight), width, bottom), FILTER);
            y += frame.getHeight() - overlap;
        }
        return new Stitch(output, overlaps, uncertain);
        } finally { for (Bitmap frame : frames) if (!sources.contains(frame)) frame.recycle(); }
    }

    /**
     * overlaps are in scaled-frame rows, before budget scaling; uncertain counts seams that fell
     * back to zero.
     */
    public static final class Stitch {
        public final Bitmap bitmap; public final int[] overlaps; public final int uncertain;
        Stitch(Bitmap bitmap, int[] overlaps, int uncertain) { this.bitmap = bitmap; this.overlaps = overlaps; this.uncertain = uncertain; }
    }

    /**
     * Compares both images at 96 px wide, trying overlaps from 9 rows to 85% of the shorter
     * height. The bottom of first is matched against the top of second by sampling about 24 rows
     * and every third column from 8 to 87.
     */
    public static int overlap(Bitmap first, Bitmap second) {
        int width = 96, firstHeight = Math.max(1, first.getHeight()*width/first.getWidth());
        int secondHeight = Math.max(1, second.getHeight()*width/second.getWidth());
        Bitmap scaledFirst = Bitmap.createScaledBitmap(first, width, firstHeight, true), scaledSecond = Bitmap.createScaledBitmap(second, width, secondHeight, true);
        try {
        int maxOverlap = Math.min(scaledFirst.getHeight(), scaledSecond.getHeight())*85/100, minOverlap = 9;
        double best = Double.MAX_VALUE; int bestOverlap = -1;
        for (int overlap = minOverlap; overlap <= maxOverlap; overlap++) {
            double diff = 0, edge = 0; int count = 0;
            for (int row = 1; row < overlap; row += Math.max(1, overlap/24)) for (int x = 8; x < width-8; x += 3) {
                int p = scaledFirst.getPixel(x, scaledFirst.getHeight()-overlap+row), q = scaledSecond.getPixel(x, row);
                diff += Math.abs(Color.red(p)-Color.red(q)) + Math.abs(Color.green(p)-Color.green(q)) + Math.abs(Color.blue(p)-Color.blue(q));
                // The horizontal colour change within second measures how much detail the band
                // has.
                int r = scaledSecond.getPixel(x-2, row);
                edge += Math.abs(Color.red(q)-Color.red(r)) + Math.abs(Color.green(q)-Color.green(r)) + Math.abs(Color.blue(q)-Color.blue(r));
                count++;
            }
            // Skip flat regions without enough detail to match reliably
            if (count > 0 && edge/count > 9 && diff/count < best) { best = diff/count; bestOverlap = overlap; }
        }
        // The best match is accepted only when its mean three-channel difference is under 27. It
        // is scaled back to first's width, so 40 rows at width 1440 become 600, capped below
        // second's height; otherwise -1.
        return bestOverlap > 0 && best < 27 ? Math.min(second.getHeight()-1, Math.round((float) (bestOverlap*first.getWidth())/width)) : -1;
        } finally { if (scaledFirst != first) scaledFirst.recycle(); if (scaledSecond != second) scaledSecond.recycle(); }
    }
}
