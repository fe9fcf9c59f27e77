/*
 * Shows the chosen photos for free arrangement and saves the arrangement once the photos have been
 * decoded. Decoding runs on a background thread; the results are handed to the view on the UI
 * thread, and loaded marks that point so a save never captures an empty canvas. The activity owns
 * the decoded bitmaps and recycles them when it is destroyed.
 */
package com.yc.crop.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.puzzle.FreeFightView;
import com.yc.crop.puzzle.PuzzleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由拼: the "photos" extra placed freely on a white canvas (FreeFightView). Save
 * (tv_title_right) keeps the rules of SelectPhotoOkNewActivity (sign-in, at most 4 photos without
 * VIP), writes the canvas through SaveUtils and opens ShareNmdActivity.
 */
public class FreeFightNmActivity extends SaveDbActivity {

    private FreeFightView freeView;
    private List<String> photos;
    private boolean loaded;
    private final List<Bitmap> bitmaps = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_free_fight);
        freeView = findViewById(R.id.free_fight_view);
        // createBitmap draws this background too, so the saved image is white behind and between
        // the photos.
        freeView.setBackgroundColor(0xFFFFFFFF);
        photos = getIntent().getStringArrayListExtra("photos");
        showLoadLayout();
        new Thread(() -> {
            List<Bitmap> decoded = new ArrayList<>();
            for (String path : photos) {
                // Each photo is sampled down so its longer side is at least 800 px, unless the
                // photo is smaller, and under 1600 px; a file that fails to decode is left out, so
                // the view may hold fewer photos than were chosen.
                Bitmap bitmap = PuzzleUtils.decode(path, 800);
                if (bitmap != null) decoded.add(bitmap);
            }
            runOnUiThread(() -> {
                bitmaps.addAll(decoded);
                freeView.setPhotos(bitmaps);
                loaded = true;
                removeLoadLayout();
            });
        }).start();
    }

    @Override
    protected void initData() {
        setTitleText("自由拼");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
    }

    @Override
    public void baseClick(View view) {
        if (view.getId() != R.id.tv_title_right) return;
        if (!SPUtils.isLogin()) {
            new LoginDialog(this).myShow();
        } else if (photos.size() > 4 && !SPUtils.isVip()) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setDesc("非VIP最多只能选择4张图片哦，开通VIP享受更多功能。");
            dialog.setOk("前往开通");
            dialog.setBaseDialogListener(new BaseDialogListener() {
                @Override
                public void ok(Object s) {
                    startActivity(new Intent(getApplicationContext(), VipActivity.class));
                }
            });
            dialog.myShow();
        } else if (!loaded) {
            Toaster.toast("图片加载中，请稍候");
        } else {
            PuzzlesWbdActivity.saveAndShare(this, freeView.createBitmap());
        }
    }

    @Override
    protected void onDestroy() {
        // The view draws these same bitmaps, so this runs only once the screen is being destroyed
        // and nothing will draw them again.
        for (Bitmap b : bitmaps) b.recycle();
        super.onDestroy();
    }
}
