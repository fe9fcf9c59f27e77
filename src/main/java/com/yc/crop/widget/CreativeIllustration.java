/*
 * Draws decorative vector illustrations in a fixed 280x190 design space that is scaled to fit and
 * centered in the view. The mode picks one of seven scenes or a default scene. The variant changes
 * details only in modes 0 and 3. Miniature drops the background decoration. All drawing goes
 * through one shared Paint, so each helper sets the color and style it needs before it draws. The
 * picture is rebuilt on every onDraw from these three values alone.
 */
package com.yc.crop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.Locale;

public final class CreativeIllustration extends View {
    /**
     * The shared paint carries typeface, stroke width and cap from one helper call into the next;
     * helpers reset only what they need.
     */
    private final int mode; private int variant; private final boolean miniature; private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CreativeIllustration(Context context, int mode, int variant, boolean miniature) {
        // The view is hidden from accessibility services, so screen readers skip it.
        super(context); this.mode = mode; this.variant = variant; this.miniature = miniature; setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Only the variant can change after construction; invalidate schedules a redraw so the new
     * variant appears.
     */
    public void setVariant(int next) { variant = next; invalidate(); }

    private void fill(Canvas c, float l, float t, float r, float b, float rx, int color) { paint.setColor(color); paint.setStyle(Paint.Style.FILL); c.drawRoundRect(l, t, r, b, rx, rx, paint); }
    /**
     * The style goes back to FILL after stroking, because later drawCircle and drawPath calls do
     * not set a style and rely on FILL.
     */
    private void line(Canvas c, float x1, float y1, float x2, float y2, int color, float w) { paint.setColor(color); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(w); paint.setStrokeCap(Paint.Cap.ROUND); c.drawLine(x1, y1, x2, y2, paint); paint.setStyle(Paint.Style.FILL); }
    /**
     * The text is centered horizontally on x, and y is its baseline.
     */
    private void label(Canvas c, String text, float x, float y, float size, int color) { paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL)); paint.setTextSize(size); paint.setTextAlign(Paint.Align.CENTER); paint.setColor(color); c.drawText(text, x, y, paint); }

    // Draws a small sun-and-hills picture clipped to a rounded rect; palette 1 is the warm variant.
    private void landscape(Canvas c, RectF rect, int palette) {
        // Saving before clipping lets restoreToCount drop the rounded clip, so later drawing is
        // not cut to this picture.
        int save = c.save(); Path frame = new Path(); frame.addRoundRect(rect, 6f, 6f, Path.Direction.CW); c.clipPath(frame);
        fill(c, rect.left, rect.top, rect.right, rect.bottom, 0f, palette == 1 ? 0xffeadbd1 : 0xffd9e6de);
        paint.setColor(0xfff3c69d); c.drawCircle(rect.left + rect.width() * .72f, rect.top + rect.height() * .28f, rect.width() * .12f, paint);
        // The back hill rises from 73% of the height on the left edge, dips, and ends at half
        // height on the right edge; the path is closed along the bottom.
        Path back = new Path(); back.moveTo(rect.left, rect.bottom); back.lineTo(rect.left, rect.top + rect.height() * .73f); back.cubicTo(rect.left + rect.width() * .30f, rect.top + rect.height() * .30f, rect.left + rect.width() * .50f, rect.bottom, rect.right, rect.top + rect.height() * .50f); back.lineTo(rect.right, rect.bottom); back.close(); paint.setColor(palette == 1 ? 0xffb78c72 : 0xff6b9484); c.drawPath(back, paint);
        // The front hill spans the bottom corners and bulges up toward control points at about
        // 64-65% of the height.
        Path front = new Path(); front.moveTo(rect.left, rect.bottom); front.cubicTo(rect.left + rect.width() * .36f, rect.top + rect.height() * .64f, rect.left + rect.width() * .64f, rect.top + rect.height() * .65f, rect.right, rect.bottom); front.close(); paint.setColor(palette == 1 ? 0xffd0b6a0 : 0xffaac1a4); c.drawPath(front, paint);
        c.restoreToCount(save);
    }
    // White sheet with a soft offset shadow.
    private void paper(Canvas c, float l, float t, float r, float b) { fill(c, l + 2, t + 4, r + 2, b + 4, 9f, 0x0c243f31); fill(c, l, t, r, b, 9f, Color.WHITE); }

    @Override protected void onDraw(Canvas c) {
        // Fit the 280x190 design space into the view and center it.
        super.onDraw(c); float s = Math.min(getWidth() / 280f, getHeight() / 190f); int save = c.save();
        // Example: for a 560x190 view, s = min(2, 1) = 1, the x offset is (560-280)/2 = 140 and
        // the y offset is 0.
        c.translate((getWidth() - 280f * s) / 2f, (getHeight() - 190f * s) / 2f); c.scale(s, s);
        // Full-size drawings add a translucent halo, two dots and a small plus sign.
        if (!miniature) {
            paint.setColor(0x4dffffff); c.drawCircle(140, 92, 86, paint); paint.setColor(0xffd8dfd3); c.drawCircle(42, 46, 3, paint); c.drawCircle(239, 139, 4, paint);
            line(c, 230, 38, 240, 38, 0xffd3c3af, 2); line(c, 235, 33, 235, 43, 0xffd3c3af, 2);
        }
        // Any mode outside 0-6 falls through to the default scene.
        switch (mode) {
            case 0: {
                // The 122x122 photo is split into a 3x3 grid of cells about 40.7 wide. Variant 1
                // clips it to a heart, and variant 2 insets it by 15 per side, leaving 92x92. The
                // inner save keeps the heart clip off the grid lines.
                paper(c, 69, 19, 211, 165); RectF img = new RectF(79, 29, 201, 151); int inner = c.save(); if (variant == 1) { Path heart = new Path(); heart.moveTo(140,143); heart.cubicTo(61,94,89,31,140,62); heart.cubicTo(191,31,219,94,140,143); c.clipPath(heart);} if (variant == 2) img.inset(15,15); landscape(c, img, 0); c.restoreToCount(inner);
                // Only odd indices 1, 3, 5 and 7 are tinted, which are the middle cells of each
                // edge. For i=5, column 5%3=2 and row 5/3=1 give a left edge of 160.4 and a top of
                // 69.7.
                if (variant == 3) for (int i = 0; i < 9; i++) if (i % 2 == 1) fill(c, 79 + i % 3 * 40.7f, 29 + i / 3 * 40.7f, 119.7f + i % 3 * 40.7f, 69.7f + i / 3 * 40.7f, 0, 0xfffbebe1);
                // A translucent band across the middle row carries a white caption.
                if (variant == 4) { fill(c, 79, 78, 201, 110, 0, 0x552a4539); label(c, "好时光", 140, 99, 17, Color.WHITE); }
                // i=1 and 2 place two white lines each way at offsets of 40.7 and 81.4, dividing
                // the photo into 3x3 cells.
                for (int i = 1; i < 3; i++) { line(c, 79 + i * 40.7f, 29, 79 + i * 40.7f, 151, Color.WHITE, 3); line(c, 79, 29 + i * 40.7f, 201, 29 + i * 40.7f, Color.WHITE, 3); }
                break; }
            case 1: {
                // Each card's rotation is saved and restored, so the -8 and 6 degree turns do not
                // add up; the second card is drawn over the first.
                int a = c.save(); c.rotate(-8, 114, 90); paper(c, 54, 27, 168, 154); landscape(c, new RectF(62, 35, 160, 132), 1); c.restoreToCount(a);
                int b = c.save(); c.rotate(6, 172, 100); paper(c, 114, 37, 225, 164); landscape(c, new RectF(122, 45, 217, 142), 0); fill(c, 149, 119, 211, 137, 6, 0xe6ffffff); label(c, "我的日常", 180, 132, 10, 0xff5f7565); c.restoreToCount(b); break; }
            case 2: {
                // A 5x4 mosaic of 13px squares sits over the picture. The color index (x+y)%4
                // makes diagonal stripes; for example, x=1, y=2 uses colors[3].
                paper(c, 65, 28, 215, 162); landscape(c, new RectF(73, 36, 207, 154), 0); int[] colors = {0xffa6bdae, 0xffb8c9b3, 0xffdbe3d1, 0xff759785}; for (int y = 0; y < 4; y++) for (int x = 0; x < 5; x++) fill(c, 112 + x * 13, 77 + y * 13, 125 + x * 13, 90 + y * 13, 0, colors[(x + y) % colors.length]);
                // A dark rounded badge holds a check mark drawn as two strokes.
                fill(c, 182, 130, 228, 168, 14, 0xff2d4a3e); line(c, 196, 151, 202, 157, Color.WHITE, 3); line(c, 202, 157, 216, 143, Color.WHITE, 3); break; }
            case 3: {
                paper(c, 63, 17, 217, 174); label(c, variant == 0 ? "美好，值得分享" : "日常的小确幸", 140, 43, 11, 0xff465d50);
                // Other variants use a two-column grid with n rows, 2 for variant 1 and 3
                // otherwise. Row height is h=(96-(n-1)*5)/n, so n=3 gives about 28.7. Columns are
                // 70 apart, and the palette alternates by column.
                if (variant == 0) { landscape(c, new RectF(73, 56, 137, 132), 0); landscape(c, new RectF(143, 56, 207, 132), 1); }
                else { int n = variant == 1 ? 2 : 3; float h = (96 - (n - 1) * 5f) / n; for (int i = 0; i < n * 2; i++) { float x = 73 + i % 2 * 70, y = 54 + i / 2 * (h + 5); landscape(c, new RectF(x, y, x + 64, y + h), i % 2); } }
                // A gray bar sits below the pictures.
                line(c, 88, 157, 192, 157, 0xffdedfd6, 3); break; }
            case 4: {
                // The loop count sets five 5px bars, 19 apart, on each of the two pages.
                paper(c, 45, 22, 134, 153); paper(c, 146, 39, 235, 170); int cols = 5; for (int i = 0; i < cols; i++) { line(c, 57, 40 + i * 19, 122, 40 + i * 19, 0xffd5dfd6, 5); line(c, 158, 57 + i * 19, 223, 57 + i * 19, 0xffd5dfd6, 5); }
                // Tinted blocks and pictures cover some bars, and an orange line links the two
                // pages.
                fill(c, 53, 109, 126, 142, 4, 0xffdce8db); fill(c, 154, 47, 227, 80, 4, 0xffdce8db); landscape(c, new RectF(55,47,124,89), 0); landscape(c, new RectF(156,91,225,143), 1); line(c, 129, 124, 151, 65, 0xffe6a68d, 2); break; }
            case 5: {
                // Two white lines split the tall picture into three bands.
                paper(c, 49, 14, 126, 179); landscape(c, new RectF(57, 22, 118, 171), 0); line(c, 51, 72, 124, 72, Color.WHITE, 3); line(c, 51, 124, 124, 124, Color.WHITE, 3);
                // Each thumbnail moves 4 right and 49 down from the last. Formatting with
                // Locale.US gives labels "01" to "03" in ASCII digits.
                for (int i = 0; i < 3; i++) { float x = 157 + i * 4, y = 25 + i * 49; paper(c, x, y, x + 66, y + 42); landscape(c, new RectF(x + 5, y + 5, x + 61, y + 37), i % 2); label(c, String.format(Locale.US, "0%d", i + 1), 145, y + 27, 9, 0xff809387);} break; }
            case 6: {
                // A checkerboard of 20x19 cells covers the panel, lighter where x+y is even.
                fill(c, 70, 19, 210, 174, 22, 0xffe7ebe4); for (int y = 0; y < 8; y++) for (int x = 0; x < 7; x++) if ((x + y) % 2 == 0) fill(c, 70 + x * 20, 19 + y * 19, 90 + x * 20, 38 + y * 19, 0, 0xfff4f5ef);
                paint.setColor(0xffd9b38e); c.drawCircle(140, 69, 27, paint); fill(c, 106, 45, 174, 67, 20, 0xff56644f); Path body = new Path(); body.moveTo(91,163); body.cubicTo(92,83,188,83,189,163); body.close(); paint.setColor(0xff97b3a0); c.drawPath(body, paint);
                // The dash effect is cleared right after the outline; otherwise the shared paint
                // would dash every later line. Then a plus badge is drawn.
                paint.setStyle(Paint.Style.STROKE); paint.setColor(Color.WHITE); paint.setStrokeWidth(3); paint.setPathEffect(new DashPathEffect(new float[]{5,5},0)); c.drawRoundRect(86,31,194,166,28,28,paint); paint.setPathEffect(null); paint.setStyle(Paint.Style.FILL); fill(c, 180, 130, 225, 168, 14, 0xff2d4a3e); line(c, 192, 150, 211, 150, Color.WHITE, 2); line(c, 201, 141, 201, 159, Color.WHITE, 2); break; }
            default: {
                // The front panel is drawn after the tilted picture, so it covers the picture's
                // lower part like a folder.
                fill(c, 57, 47, 132, 83, 10, 0xffd4a58c); fill(c, 57, 63, 225, 165, 15, 0xffdfb99c); int a = c.save(); c.rotate(-8,126,96); paper(c, 78, 24, 177, 134); landscape(c, new RectF(85,31,170,117), 0); c.restoreToCount(a); fill(c, 57, 89, 225, 169, 15, 0xffeacbb3); line(c, 118, 127, 161, 127, 0xffb78d6b, 3);
            }
        }
        // This undoes the centering and scaling, so the canvas is returned as it was received.
        c.restoreToCount(save);
    }
}
