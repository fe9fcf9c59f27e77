/*
 * Lists HistoryEntity records, each row having share and delete actions. Type 2 records show a
 * play icon and take their thumbnail from bitmap, while other records load it from url. Sharing
 * goes straight to SystemShareUtils. Deletion is handed to the updateListener with the row
 * position, so the owner removes the record and refreshes.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.crop.R;
import com.yc.crop.db.HistoryEntity;

import java.util.List;

public class MeFileAdapter extends CommonRecyclerAdapter<HistoryEntity> {

    public int type = 1;  // 1 是图片 2是视频

    private updateListener listener;

    public interface updateListener {
        void delete(int index);
    }

    public void setListener(updateListener listener) {
        this.listener = listener;
    }


    public MeFileAdapter(Context context, List<HistoryEntity> data) {
        super(context, data, R.layout.activity_me_file_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, HistoryEntity entity, int position) {
        ImageView iv_me_file_item_icon = holder.getView(R.id.iv_me_file_item_icon);
        ImageView iv_me_file_play = holder.getView(R.id.iv_me_file_play);
        View ll_me_file_item_share = holder.getView(R.id.ll_me_file_item_share);
        View ll_me_file_item_delete = holder.getView(R.id.ll_me_file_item_delete);

        ll_me_file_item_share.setOnClickListener(v -> SystemShareUtils.shareFile(entity.url));
        // The position is captured at bind time, so after a removal the owner must rebind for
        // later rows to report correct positions.
        ll_me_file_item_delete.setOnClickListener(v -> listener.delete(position));


        // Only entity.type 2 uses the stored bitmap as the thumbnail source. Any other value falls
        // back to url.
        if (entity.type == 2) {
            iv_me_file_play.setVisibility(View.VISIBLE);
            GlideUtil.filletPhoto(entity.bitmap, iv_me_file_item_icon, 4);
        } else {
            iv_me_file_play.setVisibility(View.GONE);
            GlideUtil.filletPhoto(entity.url, iv_me_file_item_icon, 4);
        }

    }
}
