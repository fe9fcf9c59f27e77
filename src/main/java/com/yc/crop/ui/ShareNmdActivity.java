/*
 * Shows a preview of the file to share, either the image path in the "photo" extra or, when that
 * is empty, a frame from the video in the "video" extra, and hands that same path to the system
 * share sheet when the share view is tapped.
 */
package com.yc.crop.ui;

import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.VideoUtil;
import com.yc.crop.R;

public class ShareNmdActivity extends BasisBaseActivity {
    private ImageView photo;
    private String path;
    private boolean isVideo = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share);
        setTextBlack(false);
        photo = findViewById(R.id.iv_share_photo);
        path = getIntent().getStringExtra("photo");
        // The photo extra wins; the video extra is read only when no photo path is given.
        if (DataUtils.isEmpty(path)) {
            path = getIntent().getStringExtra("video");
            isVideo = true;
            // runOnUiThread keeps the ImageView update on the main thread, whatever thread
            // delivers the bitmap.
            VideoUtil.getLocalVideoBitmap(path, bitmap -> runOnUiThread(() -> GlideUtil.loadImage(bitmap, photo)));
        } else {
            GlideUtil.loadImage(path, photo);
        }
    }

    @Override
    protected void initData() {
        setTitleText("保存");
    }

    @Override
    public void baseClick(View view) {
        if (view.getId() == R.id.tv_share) {
            // path holds whichever of the photo or video paths was chosen in initView.
            SystemShareUtils.shareFile(path);
        }
    }
}
