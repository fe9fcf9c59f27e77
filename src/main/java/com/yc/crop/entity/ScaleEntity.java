package com.yc.crop.entity;

/**
 * An aspect ratio choice: the label's size in pixels, which previews the ratio, and its text
 * (bl, the ratio such as "3:4").
 */
public class ScaleEntity {
    public int width;
    public int height;
    public String bl;

    public ScaleEntity(int width, int height, String bl) {
        this.width = width;
        this.height = height;
        this.bl = bl;
    }
}
