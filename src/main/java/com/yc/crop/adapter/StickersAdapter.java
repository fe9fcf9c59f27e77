/*
 * Binds the url of each DataEntity into a rounded thumbnail. This class sets no selection state or
 * click handling, and reads no other entity field.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.crop.R;
import com.yc.crop.entity.DataEntity;

import java.util.List;

public class StickersAdapter extends CommonRecyclerAdapter<DataEntity> {

    public StickersAdapter(Context context, List<DataEntity> data) {
        super(context, data, R.layout.activity_edit_photo_stickers_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, DataEntity entity, int position) {
        ImageView iv_edit_photo_stickers_icon = holder.getView(R.id.iv_edit_photo_stickers_icon);

        GlideUtil.filletPhoto(entity.url, iv_edit_photo_stickers_icon, 4);

    }
}
