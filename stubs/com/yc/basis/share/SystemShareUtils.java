// Stand-in for the maker's base library com.yc.basis (not served here): share.SystemShareUtils.
package com.yc.basis.share;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.utils.FileUtilOld;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.util.Locale;

/**
 * Shares one saved image or video through the system chooser.
 */
public class SystemShareUtils {

    /**
     * Video files (by extension) go out as video/*, everything else as image/*. The media store's
     * content Uri is sent when the file is in the gallery, else a file Uri.
     */
    public static void shareFile(String path) {
        Context context = MyApplication.context;
        if (path == null || !(path.startsWith("content://") || new File(path).isFile())) {
            Toaster.toast("文件不存在");
            return;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        boolean video = lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv")
                || lower.endsWith(".webm") || lower.endsWith(".mov");
        Intent intent = new Intent(Intent.ACTION_SEND).setType(video ? "video/*" : "image/*")
                .putExtra(Intent.EXTRA_STREAM, uri(context, path, video))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            Toaster.toast("没有可用的分享应用");
        }
    }

    private static Uri uri(Context context, String path, boolean video) {
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) return Uri.withAppendedPath(table, String.valueOf(c.getLong(0)));
        } catch (RuntimeException ignored) {
            // no media store access: fall back to the file Uri
        }
        return FileUtilOld.fileToUri(path);
    }
}
