/*
 * Shows the user's saved files in a three-column grid with two tabs, selected by adapter.type.
 * Type 1 lists photo records read from the database; type 2 lists files found in the video folder,
 * each with a first-frame thumbnail. Each tab's list is cached and copied into mData, which the
 * adapter displays, so an adapter position indexes both mData and the current tab's list. Deleting
 * asks for confirmation; tapping an item opens the photo viewer or plays the video.
 */
package com.yc.crop.ui;

import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.utils.DrawableUtil;
import com.yc.basis.utils.File10Util;
import com.yc.crop.R;
import com.yc.crop.adapter.MeFileAdapter;
import com.yc.crop.db.HistoryEntity;
import com.yc.crop.utils.SystemOpen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:我的文件
 */
public class MeFileSjbActivity extends SaveDbActivity {

    /**
     * Always a copy of photoList or videoList, depending on the tab. Removals must hit both lists
     * at the same position to keep them aligned.
     */
    List<HistoryEntity> mData = new ArrayList<>();
    /**
     * Filled once from the database and reused on later tab switches; it is reloaded only while it
     * is empty.
     */
    List<HistoryEntity> photoList = new ArrayList<>();
    List<HistoryEntity> videoList = new ArrayList<>();

    RecyclerView rlv;
    MeFileAdapter adapter;
    TextView noMsg;

    private File fileVideo;
    private TextView photo;
    private TextView video;
    private CommonDialog commonDialog;

    /**
     * A single retriever is reused for every video thumbnail and released in onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    @Override
    protected void initView() {

        setContentView(R.layout.activity_me_file);
        commonDialog = new CommonDialog(this);
        noMsg = findViewById(R.id.tv_me_file_noMsg);

        setTextBlack(false);
        // Folder whose file list becomes the video tab.
        fileVideo = new File(File10Util.getBasePath("video"));
        photo = findViewById(R.id.tv_me_file_photo);
        video = findViewById(R.id.tv_me_file_video);

        photo.setOnClickListener(this);
        video.setOnClickListener(this);

        rlv = findViewById(R.id.rlv_me_file);
        rlv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MeFileAdapter(this, mData);
        rlv.setAdapter(adapter);
        // Long-press or delete callback. The confirm handler captures the position at the moment
        // it was set.
        adapter.setListener(position -> {
            if (adapter.type == 1) {
                //删除图片
                commonDialog.setDesc("是否确定删除该图片？");
                commonDialog.setBaseDialogListener(new BaseDialogListener() {
                    @Override
                    public void ok(Object data) {
                        // The photo's database record is deleted before the item is dropped from
                        // both lists.
                        dbHelper.delete(photoList.get(position).id);
                        photoList.remove(position);
                        mData.remove(position);
                        adapter.notifyDataSetChanged();
                        if (mData.size() == 0) {
                            noMsg.setVisibility(View.VISIBLE);
                            noMsg.setText("暂无图片数据哦~");
                            rlv.setVisibility(View.GONE);
                        } else {
                            noMsg.setVisibility(View.GONE);
                            noMsg.setText("暂无图片数据哦~");
                            rlv.setVisibility(View.VISIBLE);
                        }
                    }
                });
                commonDialog.myShow();
            } else {
                //删除视频
                commonDialog.setDesc("是否确定删除该视频？");
                commonDialog.setBaseDialogListener(new BaseDialogListener() {
                    @Override
                    public void ok(Object data) {
                        // Only the file on disk is deleted; no database record is involved for
                        // videos.
                        new File(videoList.get(position).url).delete();
                        videoList.remove(position);
                        mData.remove(position);
                        adapter.notifyDataSetChanged();
                        if (mData.size() == 0) {
                            noMsg.setVisibility(View.VISIBLE);
                            noMsg.setText("暂无视频数据哦~");
                            rlv.setVisibility(View.GONE);
                        } else {
                            noMsg.setVisibility(View.GONE);
                            rlv.setVisibility(View.VISIBLE);
                        }
                    }
                });
                commonDialog.myShow();
            }
        });
        adapter.setRecyclerOnIntemClickListener((v, position) -> {
            if (adapter.type == 1) {
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < mData.size(); i++) {
                    urls.add(mData.get(i).url);
                }
                // Passes every URL on the tab along with the tapped index, so the viewer opens on
                // that photo.
                BasisInfo.startPhotoLook(urls, position);
            } else {
                SystemOpen.openVideo(mData.get(position).url);
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText("我的文件");
        setData();
    }

    /**
     * Rebuilds mData for the current tab and shows either the grid or the empty message.
     */
    private void setData() {
        mData.clear();
        if (adapter.type == 1) {
            //取出所有图片
            if (photoList.size() == 0) {
                photoList.addAll(dbHelper.getDataEntities(1));
            }
            mData.addAll(photoList);
            if (photoList.size() == 0) {
                noMsg.setVisibility(View.VISIBLE);
                noMsg.setText("暂无图片数据哦~");
                rlv.setVisibility(View.GONE);
            } else {
                noMsg.setVisibility(View.GONE);
                noMsg.setText("暂无图片数据哦~");
                rlv.setVisibility(View.VISIBLE);
            }
        } else {
            //取出所有视频
            if (videoList.size() == 0) {
                // Each entry in the folder becomes one entity whose url is the folder path plus
                // the file name.
                String[] list = fileVideo.list();
                for (int i = 0; i < list.length; i++) {
                    HistoryEntity entity = new HistoryEntity();
                    entity.url = fileVideo.getAbsolutePath() + "/" + list[i];
                    entity.type = 2;
                    try {
                        retriever.setDataSource(entity.url);
                        // Uses the sync frame closest to time 0 as the thumbnail.
                        entity.bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    } catch (Exception ex) {
                        // When a frame cannot be read, the entity is still listed, just without a
                        // bitmap.
                        ex.printStackTrace();
                    }
                    videoList.add(entity);
                }
            }
            mData.addAll(videoList);
            if (mData.size() == 0) {
                noMsg.setVisibility(View.VISIBLE);
                noMsg.setText("暂无视频数据哦~");
                rlv.setVisibility(View.GONE);
            } else {
                noMsg.setVisibility(View.GONE);
                rlv.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Frees the retriever's native resources once the screen is gone.
        try {
            retriever.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void baseClick(View view) {
        switch (view.getId()) {
            case R.id.tv_me_file_photo:
                // Reloads only when the tab actually changes, then moves the underline drawable to
                // the selected tab.
                if (adapter.type != 1) {
                    adapter.type = 1;
                    DrawableUtil.drawableBottom(photo, R.drawable.bg_size_main);
                    DrawableUtil.drawableBottom(video, R.drawable.bg_size_ffffff);
                    setData();
                }
                break;
            case R.id.tv_me_file_video:
                if (adapter.type != 2) {
                    adapter.type = 2;
                    DrawableUtil.drawableBottom(photo, R.drawable.bg_size_ffffff);
                    DrawableUtil.drawableBottom(video, R.drawable.bg_size_main);
                    setData();
                }
                break;
        }
    }


}
