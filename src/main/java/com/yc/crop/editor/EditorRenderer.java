/*
 * Exports an edit in two steps. capture() records the overlay views into a Picture sized to the
 * displayed image, and render() later redraws the base bitmap, optionally colour-filtered, and
 * scales that Picture onto it.
 */
package com.yc.crop.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yc.crop.utils.ColorMatrixUtils;

public final class EditorRenderer {
    public static final class Capture {
        public final Bitmap source; public final Picture overlays; public final int width,height,filter;
        Capture(Bitmap s,Picture p,int w,int h,int f){source=s;overlays=p;width=w;height=h;filter=f;}
    }
    public static Capture capture(Bitmap base, ImageView wysiwyg, ViewGroup root, int filter) {
        if (base == null || base.isRecycled() || wysiwyg.getWidth() < 1 || wysiwyg.getHeight() < 1) throw new IllegalStateException("图片尚未加载完成");
        Picture p = new Picture(); Canvas c = p.beginRecording(wysiwyg.getWidth(), wysiwyg.getHeight());
        try {
            // 跳过图片本身，只录制其余可见的子 View，坐标相对于图片。
            for (int i = 0; i < root.getChildCount(); i++) { View v = root.getChildAt(i); if (v == wysiwyg || v.getVisibility() != View.VISIBLE) continue; c.save(); c.translate(v.getLeft() - wysiwyg.getLeft(), v.getTop() - wysiwyg.getTop()); v.draw(c); c.restore(); }
        } finally { p.endRecording(); }
        return new Capture(base, p, wysiwyg.getWidth(), wysiwyg.getHeight(), filter);
    }
    public static Bitmap render(Capture s, int maxEdge) {
        // Only ever downscales: a 4000x3000 source with maxEdge 2000 gives f 0.5 and a 2000x1500
        // output, while maxEdge 0 or below, or a smaller source, keeps full size.
        float f = maxEdge > 0 ? Math.min(1f, maxEdge / (float) Math.max(s.source.getWidth(), s.source.getHeight())) : 1f;
        int w = Math.max(1, Math.round(s.source.getWidth() * f)), h = Math.max(1, Math.round(s.source.getHeight() * f));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); Canvas c = new Canvas(out); Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Filter numbers are 1-based into the matrix list, and 0 or an out-of-range number draws
        // unfiltered.
        if (s.filter > 0 && s.filter <= ColorMatrixUtils.color.size()) paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(s.filter - 1))));
        // The colour filter is on the paint used only for the base bitmap, so overlays are not
        // tinted. They are scaled from view size to output size, so a 1000-px-wide view on a
        // 2000-px output doubles them.
        c.drawBitmap(s.source, null, new Rect(0,0,w,h), paint); c.save(); c.scale(w / (float) s.width, h / (float) s.height); c.drawPicture(s.overlays); c.restore();
        return out;
    }
    private EditorRenderer() {}
}
