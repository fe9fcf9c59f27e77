// Stand-in for Bumptech's Glide (not served here): decodes synchronously, sampled down to the
// requested override size, and sets the bitmap on the ImageView; a resource id (drawable or
// colour) is handed to the ImageView as a resource.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

public final class Glide {
    private Glide() {
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    public static Request with(View view) {
        return new Request(view.getContext());
    }

    public static final class Request {
        private final Context context;
        private Object model;
        private int width, height;

        Request(Context context) {
            this.context = context;
        }

        public Request load(Object model) { this.model = model; return this; }

        public Request override(int width, int height) { this.width = width; this.height = height; return this; }

        public void into(ImageView view) {
            if (model instanceof Integer) { view.setImageResource((Integer) model); return; }
            Bitmap bitmap = decode();
            if (bitmap != null) view.setImageBitmap(bitmap);
            else view.setImageDrawable(null);
        }

        private Bitmap decode() {
            if (model instanceof Bitmap) return (Bitmap) model;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            decode(o);
            o.inSampleSize = 1;
            if (width > 0 && height > 0 && o.outWidth > 0) {
                while (o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            return decode(o);
        }

        private Bitmap decode(BitmapFactory.Options o) {
            if (model instanceof String) return BitmapFactory.decodeFile((String) model, o);
            if (model instanceof File) return BitmapFactory.decodeFile(((File) model).getPath(), o);
            if (model instanceof Uri) {
                try (InputStream in = context.getContentResolver().openInputStream((Uri) model)) {
                    return in == null ? null : BitmapFactory.decodeStream(in, null, o);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
    }
}
