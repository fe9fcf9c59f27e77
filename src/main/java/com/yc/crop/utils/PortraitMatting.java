/*
 * Cuts a portrait out of its background with an ONNX model run through ONNX Runtime. infer first
 * makes sure the bundled model is in internal storage, then scales the source to the model's input
 * size and feeds it as normalized planar RGB. mask turns the first output into a matte, and its
 * alpha is applied to a full-size copy of the source. remove only rewraps LinkageError, as raised
 * when the native runtime cannot load, into an IOException with a user message.
 */
package com.yc.crop.utils;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtSession;
import ai.onnxruntime.TensorInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.util.Collections;

public final class PortraitMatting {
    public static Bitmap remove(Context context, Bitmap source) throws Exception {
        try {
            return infer(context, source);
        } catch (LinkageError e) {
            throw new IOException("此设备无法运行自动抠图，请使用其他设备或手动修整", e);
        }
    }

    private static Bitmap infer(Context context, Bitmap source) throws Exception {
        File model = new File(context.getFilesDir(), "modnet-v1.onnx");
        // Copy the bundled model out of assets when missing or incomplete
        if (!model.isFile() || model.length() != 25_888_640L) {
            // Writing to a temporary file first and then renaming keeps a partly copied model off
            // the model path, and a failed rename aborts with IOException.
            File temp = new File(context.getFilesDir(), "modnet.tmp");
            try (InputStream input = context.getAssets().open("models/modnet.onnx");
                 OutputStream output = new FileOutputStream(temp)) {
                byte[] buffer = new byte[32768];
                for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
            }
            if (!temp.renameTo(model)) throw new IOException("抠图模型准备失败");
        }
        // This is ONNX Runtime's shared environment, so only the options and the session are
        // closed here.
        OrtEnvironment env = OrtEnvironment.getEnvironment();
        try (OrtSession.SessionOptions options = new OrtSession.SessionOptions()) {
            options.setIntraOpNumThreads(2);
            options.setInterOpNumThreads(1);
            try (OrtSession session = env.createSession(model.getAbsolutePath(), options)) {
                // The input is read as NCHW, so index 2 is height and index 3 is width; dynamic
                // dimensions come back non-positive and fall back to 512.
                long[] shape = ((TensorInfo) session.getInputInfo().values().iterator().next().getInfo()).getShape();
                int h = shape[2] > 0 ? (int) shape[2] : 512;
                int w = shape[3] > 0 ? (int) shape[3] : 512;
                Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
                float[] image = new float[3 * w * h];
                int[] pixels = new int[w * h];
                scaled.getPixels(pixels, 0, w, 0, 0, w, h);
                // createScaledBitmap can return the source itself when the sizes already match, so
                // only a separate copy is recycled.
                if (scaled != source) scaled.recycle();
                int plane = w * h;
                // Planar RGB input normalized to [-1, 1]
                for (int i = 0; i < plane; i++) {
                    // For example, a channel value of 255 becomes 1, 0 becomes -1 and 128 becomes
                    // about 0.004.
                    image[i] = (Color.red(pixels[i]) / 255f - 0.5f) / 0.5f;
                    image[plane + i] = (Color.green(pixels[i]) / 255f - 0.5f) / 0.5f;
                    image[2 * plane + i] = (Color.blue(pixels[i]) / 255f - 0.5f) / 0.5f;
                }
                try (OnnxTensor tensor = OnnxTensor.createTensor(env, FloatBuffer.wrap(image), new long[]{1, 3, h, w});
                     OrtSession.Result result = session.run(Collections.singletonMap(session.getInputNames().iterator().next(), tensor))) {
                    Bitmap matte = mask(result);
                    Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
                    output.setHasAlpha(true);
                    Canvas canvas = new Canvas(output);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    // The matte is at model resolution and is stretched over the whole output,
                    // which undoes the aspect distortion of the earlier scaling. DST_IN keeps the
                    // copy's colours and multiplies their alpha by the matte's alpha.
                    canvas.drawBitmap(matte, null, new Rect(0, 0, output.getWidth(), output.getHeight()), paint);
                    matte.recycle();
                    return output;
                }
            }
        }
    }

    private static Bitmap mask(OrtSession.Result result) throws Exception {
        OnnxTensor output = (OnnxTensor) result.get(0);
        long[] shape = output.getInfo().getShape();
        int h = (int) shape[shape.length - 2];
        int w = (int) shape[shape.length - 1];
        FloatBuffer values = output.getFloatBuffer();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Scores map to alpha and are clamped: 0.6 gives 153, 1.2 gives 255 and -0.1 gives 0.
            int a = Math.max(0, Math.min(255, Math.round(values.get(i) * 255f)));
            pixels[i] = Color.argb(a, 255, 255, 255);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private PortraitMatting() {
    }
}
