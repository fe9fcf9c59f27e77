/*
 * Shows each TypeEntity as an icon resource and name, and marks the one row whose position equals
 * index. Because index starts at 0, the first row is marked until the caller changes index and
 * rebinds.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.crop.R;
import com.yc.crop.entity.TypeEntity;

import java.util.List;

/**
 * 图片 剪切
 */
public class CropAdapter extends CommonRecyclerAdapter<TypeEntity> {

    public int index = 0;

    public CropAdapter(Context context, List<TypeEntity> data) {
        super(context, data, R.layout.activity_crop_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, TypeEntity entity, int position) {
        ImageView iv_crop_item_icon = holder.getView(R.id.iv_crop_item_icon);
        ImageView iv_crop_item_select = holder.getView(R.id.iv_crop_item_select);
        TextView tv_crop_item_name = holder.getView(R.id.tv_crop_item_name);

        iv_crop_item_icon.setImageResource(entity.icon);
        tv_crop_item_name.setText(entity.name);

        // Both branches set visibility, so a holder recycled from the previously marked row loses
        // its marker.
        if (index == position) {
            iv_crop_item_select.setVisibility(View.VISIBLE);
        } else {
            iv_crop_item_select.setVisibility(View.GONE);
        }
    }


}
