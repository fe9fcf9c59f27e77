package com.yc.crop.entity;

/**
 * One item of the filter or sticker lists. url is what the image loader takes: a file path or a
 * drawable resource id. type names the list, e.g. "图片滤镜" or "图片贴纸".
 */
public class DataEntity {
    public Object url;
    public String type;

    public DataEntity(Object url, String type) {
        this.url = url;
        this.type = type;
    }
}
