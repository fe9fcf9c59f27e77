// Stand-in for the maker's base library com.yc.basis (not served here): the photo viewer opened
// by http.BasisInfo.startPhotoLook.
package com.yc.basis.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.GlideUtil;
import com.yc.crop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the "urls" string list one at a time, starting at "position". The title reads
 * "n/total"; a fling to the left shows the next photo, to the right the previous one.
 */
public class PhotoLookActivity extends BasisBaseActivity {
    private List<String> urls;
    private int position;
    private ImageView image;

    @Override
    protected void initView() {
        setContentView(R.layout.basis_photo_look);
        image = findViewById(R.id.basis_look_image);
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) show(position + (vx < 0 ? 1 : -1));
                return true;
            }
        });
        image.setOnTouchListener((v, e) -> detector.onTouchEvent(e));
    }

    @Override
    protected void initData() {
        urls = getIntent().getStringArrayListExtra("urls");
        if (urls == null) urls = new ArrayList<>();
        if (urls.isEmpty()) {
            finish();
            return;
        }
        position = -1;
        show(getIntent().getIntExtra("position", 0));
    }

    /** Shows photo i, kept within the list. */
    public void show(int i) {
        i = Math.max(0, Math.min(urls.size() - 1, i));
        if (i == position) return;
        position = i;
        setTitleText((i + 1) + "/" + urls.size());
        GlideUtil.loadImage(urls.get(i), image);
    }

    @Override
    public void baseClick(View view) {
    }
}
