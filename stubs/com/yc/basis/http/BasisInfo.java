// Stand-in for the maker's base library com.yc.basis (not served here): http.BasisInfo.
package com.yc.basis.http;

import android.content.Intent;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.ui.PhotoLookActivity;

import java.util.ArrayList;
import java.util.List;

public class BasisInfo {

    /** Opens the photo viewer on urls, starting at position. */
    public static void startPhotoLook(List<String> urls, int position) {
        Intent intent = new Intent(MyApplication.context, PhotoLookActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(urls))
                .putExtra("position", position)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.context.startActivity(intent);
    }
}
