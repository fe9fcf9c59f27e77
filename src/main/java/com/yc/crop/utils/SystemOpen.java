package com.yc.crop.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.utils.Toaster;

import java.io.File;

/** Hands files to other apps. */
public final class SystemOpen {

    private SystemOpen() {
    }

    /** Opens the video file in a player app (ACTION_VIEW); toasts when no app can play it. */
    public static void openVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(path)), "video/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            MyApplication.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toaster.toast("没有可以播放视频的应用");
        }
    }
}
