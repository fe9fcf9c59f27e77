/*
 * Shares image files through the system chooser. Paths are filtered to existing files and capped
 * at 100. One file is sent with ACTION_SEND, several with ACTION_SEND_MULTIPLE, and read access is
 * granted through the flag and a ClipData listing every Uri.
 */
package com.yc.crop.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.yc.basis.utils.FileUtilOld;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImageShare {

    private ImageShare() {
    }

    public static void share(Activity activity, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Null or missing paths are skipped silently; the user is warned only if none remain.
            if (path != null && new File(path).isFile()) {
                uris.add(FileUtilOld.fileToUri(path));
            }
        }
        if (uris.isEmpty()) {
            Toaster.toast("图片已失效，请重新选择");
            return;
        }
        // Above 100 files nothing is shared at all, instead of sending only the first 100.
        if (uris.size() > 100) {
            Toaster.toast("每次最多分享100张图片");
            return;
        }
        String action = uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE;
        Intent intent = new Intent(action).setType("image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The ClipData carries every Uri, so the read grant covers all of them, not just the
        // EXTRA_STREAM value.
        ClipData clip = ClipData.newUri(activity.getContentResolver(), "切图作品", uris.get(0));
        for (int index = 1; index < uris.size(); index++) {
            clip.addItem(new ClipData.Item(uris.get(index)));
        }
        intent.setClipData(clip);
        try {
            activity.startActivity(Intent.createChooser(intent, "分享图片"));
        } catch (RuntimeException exception) {
            Toaster.toast("没有可用的分享应用");
        }
    }
}
