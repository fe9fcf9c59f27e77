/*
 * Builds one tall picture from a list of photo files passed in the Intent. loadPhoto decodes each
 * file on a worker thread, scales it to one fixed pixel width and hands the pieces to the UI
 * thread together. The user can drag rows up and down, which reorders mData. The Save button first
 * checks login and VIP status, then draws every piece top to bottom onto one bitmap on another
 * thread, saves it and opens the share screen. onDestroy and the stitching thread lock the same
 * list, so recycling and drawing never overlap.
 */
package com.yc.crop.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.basis.widget.RlvMoveItem;
import com.yc.crop.R;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.event.CloseEvent;
import com.yc.crop.utils.SaveUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description:拼长图
 */
public class LongPictureWcActivity extends SaveDbActivity {

    private RecyclerView rlv;
    private CommonRecyclerAdapter adapter;
    /**
     * Pieces in display order, which is also the order they are stitched in. This list is also the
     * lock shared by onDestroy and the stitching thread.
     */
    private List<Bitmap> mData = new ArrayList<>();
    /**
     * Prompt that is built in loadPhoto and shown from baseClick when the user is logged in but
     * not VIP.
     */
    private CommonDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_long_picture);
        setTextBlack(false);

        rlv = findViewById(R.id.rlv_long_picture);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        // Each row's ImageView is sized to its bitmap's pixel size. Every loaded piece has the
        // same width, so the rows line up as the stitched output will.
        adapter = new CommonRecyclerAdapter<Bitmap>(this, mData, R.layout.activity_long_picture_item) {
            @Override
            public void convert(RecyclerViewHolder holder, Bitmap data, int position) {
                ImageView imgView = holder.getView(R.id.iv_long_picture_item);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
                layoutParams.width = data.getWidth();
                layoutParams.height = data.getHeight();
                imgView.setLayoutParams(layoutParams);
                imgView.setImageBitmap(data);
            }
        };
        rlv.setAdapter(adapter);

        // Only vertical drags are enabled. Because the save step draws mData in list order,
        // reordering here changes the final picture.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new RlvMoveItem(ItemTouchHelper.UP | ItemTouchHelper.DOWN) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
//        拖动时会掉用这里，
//        这里需要做的就是交换两个位置的数据，并调用Adapter.notifyItemMoved(from，to)
                adapter.notifyItemMoved(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
                // Keeps mData in step with the rows just moved on screen, so the stitched order
                // matches what the user sees.
                Collections.swap(mData, viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());

                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
//        拖动选中时会调用这里。
//        这里需要做的就是改变RecyclerView的展示样式以便给用户好的体验
                try {
                    // Dims the dragged row while it is held; clearView restores it.
                    viewHolder.itemView.setAlpha(0.6f);
                } catch (Exception e) {
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
//        拖动结束后会调用这里，
//        这里需要做的就是将改变的样式还原。
                try {
                    viewHolder.itemView.setAlpha(1.0f);
                } catch (Exception e) {
                }
            }
        });

//把ItemTouchHelper和RecyclerView绑定
        mItemTouchHelper.attachToRecyclerView(rlv);

        // Runs last, after the adapter exists, because the worker's UI callback updates that
        // adapter.
        loadPhoto();
    }

    private void loadPhoto() {
        // The dialog is built here, before decoding starts. Confirming it opens VipActivity.
        dialog = new CommonDialog(this);
        dialog.setOk("立即开通");
        dialog.setDesc("非VIP用户不能使用该功能哦，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
        // File paths to stitch, in the order they were passed in.
        final List<String> photos = getIntent().getStringArrayListExtra("photos");
        // Target pixel width for every piece and for the stitched result.
        final int width = DeviceUtils.dip2px(375);
        showLoadLayout();
        // Decoding runs off the UI thread. The pieces reach mData and the adapter together on the
        // UI thread, once every photo has been decoded; a file that cannot be decoded is skipped.
        final List<Bitmap> loaded = new ArrayList<>();
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < photos.size(); i++) {
                    // Decodes at a reduced size and returns null for a file that cannot be
                    // decoded, which the next line skips.
                    Bitmap bitmap = zoomBitmap(photos.get(i), width);
                    if (bitmap == null) continue;
                    // The sampled width rarely equals the target exactly, so it is rescaled with
                    // equal x and y factors, keeping the aspect ratio. Example: 1000 px decoded
                    // against a 1080 px target gives scale 1.08.
                    if (bitmap.getWidth() != width) {
                        Matrix matrix = new Matrix();
                        float scale = (float) width / bitmap.getWidth();
                        matrix.postScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                    }
                    loaded.add(bitmap);
                }
                removeLoadLayout();
                runOnUiThread(() -> {
                    // Once the screen is gone, onDestroy has run, so these are freed here.
                    if (isDestroyed()) {
                        for (Bitmap bitmap : loaded) bitmap.recycle();
                        return;
                    }
                    mData.addAll(loaded);
                    adapter.notifyDataSetChanged();
                });
            }
        }.start();
    }

    /**
     * Decodes in two passes. The first reads only the dimensions, the second decodes pixels with a
     * power-of-two sample size so a large photo is never loaded at full size.
     */
    private Bitmap zoomBitmap(String file, int imgWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 第一步：查询图片大小
        BitmapFactory.decodeFile(file, options);

        options.inSampleSize = calculateInSampleSize(options, imgWidth);//第二步：根据查询的属性计算采样率
        options.inJustDecodeBounds = false;//第三步：通过采样率加载图片
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Returns the largest power of two that still leaves the width at or above imgWidth. Example:
     * outWidth 4000, imgWidth 1000 gives halfWidth 2000; 2000/1≥1000→2, 2000/2≥1000→4, 2000/4<1000
     * stops, so the result is 4 and the decoded width is 1000. Images no wider than imgWidth get 1
     * and are later scaled up.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int imgWidth) {
        int sampleSize = 1;
        int width = options.outWidth;
        if (width > imgWidth) {
            final int halfWidth = width / 2;
            // 计算最大的inSampleSize采样率，是2的指数次幂
            while ((halfWidth / sampleSize) >= imgWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    @Override
    protected void initData() {
        setTitleText("拼长图");
        // The title bar's right text acts as the Save button. Its click reaches baseClick through
        // this listener.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        rightText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Frees each bitmap's pixel memory, after any stitching that is drawing them. A failure on
        // one entry does not stop the others.
        synchronized (mData) {
            for (int i = 0; i < mData.size(); i++) {
                try {
                    // A failed recycle on one piece is caught, so the remaining pieces are still
                    // freed.
                    mData.get(i).recycle();
                } catch (Exception e) {
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void baseClick(View view) {
        switch (view.getId()) {
            // Save requires a token, then VIP status, and only then starts stitching.
            case R.id.tv_title_right:
                //保存
                if (DataUtils.isEmpty(SPUtils.getToken())) {
                    //没有登录
                    new LoginDialog(this).myShow();
                } else if (!SPUtils.isVip()) {
                    //不是vip
                    dialog.myShow();
                } else {
                    //合并图片
                    showLoadLayout();
                    new Thread() {
                        @Override
                        public void run() {
                            // The output height is the sum of all piece heights. The pieces are
                            // drawn at x = 0, one under another, in list order. Once the screen is
                            // destroyed its pieces are freed, so nothing is stitched.
                            Bitmap bitmap;
                            synchronized (mData) {
                                if (isDestroyed()) return;
                                int h = 0;
                                for (int i = 0; i < mData.size(); i++) {
                                    h += mData.get(i).getHeight();
                                }
                                // Uses the same width every piece was scaled to, so each piece
                                // drawn at x = 0 fills the full width.
                                bitmap = Bitmap.createBitmap(DeviceUtils.dip2px(375), h, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                int top = 0;
                                for (int i = 0; i < mData.size(); i++) {
                                    canvas.drawBitmap(mData.get(i), 0, top, null);
                                    top += mData.get(i).getHeight();
                                }
                            }
                            // An empty result means the save failed.
                            String url = SaveUtils.saveBitmap(bitmap);
                            if (!DataUtils.isEmpty(url)) {
                                // Recorded with type 1, the same value MeFileSjbActivity passes to
                                // getDataEntities when it lists photos.
                                dbHelper.save(url, 1);
                                Toaster.toast("保存成功");
                                removeLoadLayout();
                                Intent intent = new Intent(getApplicationContext(), ShareNmdActivity.class);
                                intent.putExtra("photo", url);
                                startActivity(intent);
                                // Posts a close event, then finishes this screen after the share
                                // screen has been started.
                                EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
                                finish();
                            } else {
                                Toaster.toast("保存失败");
                                removeLoadLayout();
                            }
                        }
                    }.start();

                }
                break;
        }
    }
}
