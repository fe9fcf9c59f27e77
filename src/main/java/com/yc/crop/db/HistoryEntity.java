package com.yc.crop.db;

import android.graphics.Bitmap;

/**
 * One saved file. Pictures (type 1) are rows of the history table, with id their row id; videos
 * (type 2) are listed from disk and carry a thumbnail bitmap instead.
 */
public class HistoryEntity {
    public int id;
    public String url;
    public int type;
    public Bitmap bitmap;
}
