/*
 * Holds thirteen fixed 4x5 colour matrices for filters, built once when the class loads.
 */
package com.yc.crop.utils;

import java.util.ArrayList;
import java.util.List;

public class ColorMatrixUtils {
    /**
     * Each matrix is row-major in Android ColorMatrix layout: a row of five gives one output
     * channel as a·R + b·G + c·B + d·A + e. Every fourth row here is 0,0,0,1,0, so alpha passes
     * through unchanged. Entries are found only by list position, so inserting or reordering
     * changes which filter an index selects.
     */
    public static List<float[]> color=new ArrayList<>();
    static {
        // 滤镜用的 4x5 颜色矩阵
        color.add(new float[]{1.7f, 0.1f, 0.1f, 0, -73.1f,
                0, 1.7f, 0.1f, 0, -73.1f,
                0, 0.1f, 1.6f, 0, -73.1f,
                0, 0, 0, 1, 0});
        color.add(new float[]{0, 0, 1, 0, -1,
                0, 1, 0, 0, -1,
                0, 0, 1, 0, -1,
                0, 0, 0, 1, 0});
        // All three rows are equal, so every output channel gets the same value and the image
        // turns grey. White gives 0.8·255 + 40.8 = 244.8 in each channel.
        color.add(new float[]{0.2f, 0.5f, 0.1f, 0, 40.8f,
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0, 0, 0, 1, 0});
        color.add(new float[]{1.9f, -0.3f, -0.2f, 0, -87.0f,
                -0.2f, 1.7f, -0.1f, 0, -87.0f,
                -0.1f, -0.6f, 2.0f, 0, -87.0f,
                0, 0, 0, 1, 0});
        color.add(new float[]{4.8f, -1.0f, -0.1f, 0, -388.4f,
                -0.5f, 4.4f, -0.1f, 0, -388.4f,
                -0.5f, -1.0f, 5.2f, 0, -388.4f,
                0, 0, 0, 1, 0});
        color.add(new float[]{0.6f, 0.3f, 0.1f, 0, 73.3f,
                0.2f, 0.7f, 0.1f, 0, 73.3f,
                0.2f, 0.3f, 0.4f, 0, 73.3f,
                0, 0, 0, 1, 0});
        // Pure per-channel scaling with no offset: for example, (100,100,100) becomes (120,90,80).
        color.add(new float[]{1.2f, 0, 0, 0, 0,
                0, 0.9f, 0, 0, 0,
                0, 0, 0.8f, 0, 0,
                0, 0, 0, 1, 0});
        color.add(new float[]{0.9f, 0, 0, 0, 0,
                0, 1.1f, 0, 0, 0,
                0, 0, 0.9f, 0, 0,
                0, 0, 0, 1, 0});
        // Scales each channel by 0.9 and adds 63, so black becomes (63,63,63) and 255 becomes
        // 292.5 before ColorMatrix clamps it to 255.
        color.add(new float[]{0.9f, 0, 0, 0, 63,
                0, 0.9f, 0, 0, 63,
                0, 0, 0.9f, 0, 63,
                0, 0, 0, 1, 0});
        color.add(new float[]{0.9f, 0, 0, 0, 64.9f,
                0, 0.9f, 0, 0, 64.9f,
                0, 0, 0.9f, 0, 64.9f,
                0, 0, 0, 1, 0});
        color.add(new float[]{2.1f, -1.4f, 0.6f, 0, -31.0f,
                -0.3f, 2.0f, -0.3f, 0, -31.0f,
                -1.1f, -0.2f, 2.6f, 0, -31.0f,
                0, 0, 0, 1, 0});
        color.add(new float[]{0.8f, 0.3f, 0.1f, 0, 46.5f,
                0.1f, 0.9f, 0.0f, 0, 46.5f,
                0.1f, 0.3f, 0.7f, 0, 46.5f,
                0, 0, 0, 1, 0});
        color.add(new float[]{1.0f, 0, 0, 0, -66.6f,
                0, 1.1f, 0, 0, -66.6f,
                0, 0, 1.0f, 0, -66.6f,
                0, 0, 0, 1, 0});
    }
}
