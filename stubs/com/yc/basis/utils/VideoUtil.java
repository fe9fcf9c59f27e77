// Stand-in for the maker's base library com.yc.basis (not served here): utils.VideoUtil.
package com.yc.basis.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class VideoUtil {

    public interface BitmapListener {
        void bitmap(Bitmap bitmap);
    }

    /**
     * Takes the sync frame nearest the start of a local video on a background thread and hands
     * it (null when the file can't be read) to the listener on that thread.
     */
    public static void getLocalVideoBitmap(String path, BitmapListener listener) {
        new Thread(() -> {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                MyLog.i("video frame failed " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            listener.bitmap(bitmap);
        }).start();
    }
}
