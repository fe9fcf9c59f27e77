/*
 * Binds DataEntity items to rounded thumbnails and marks the row at index, or no row while index
 * is -1. Extra decoration depends on entity.type: one type gets a colour-matrix tint and another
 * gets a numbered label. The second constructor reuses the same binding with a caller-chosen item
 * layout.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.crop.R;
import com.yc.crop.entity.DataEntity;
import com.yc.crop.utils.ColorMatrixUtils;

import java.util.List;

public class DataAdapter extends CommonRecyclerAdapter<DataEntity> {

    public int index = -1;

    public DataAdapter(Context context, List<DataEntity> data) {
        super(context, data, R.layout.activity_main_data_item);
    }

    public DataAdapter(Context context, List<DataEntity> data, int layout) {
        super(context, data, layout);
    }

    @Override
    public void convert(RecyclerViewHolder holder, DataEntity entity, int position) {
        ImageView iv_main_data_item_icon = holder.getView(R.id.iv_main_data_item_icon);
        ImageView iv_main_data_item_select = holder.getView(R.id.iv_main_data_item_select);
        TextView tv_main_data_item_name = holder.getView(R.id.tv_main_data_item_name);

        GlideUtil.filletPhoto(entity.url, iv_main_data_item_icon, 4);

        if (index == position) {
            iv_main_data_item_select.setVisibility(View.VISIBLE);
        } else {
            iv_main_data_item_select.setVisibility(View.GONE);
        }

        // For this type, position 0 shows the image untinted, and position n uses
        // ColorMatrixUtils.color entry n-1. For example, position 3 is tinted with entry 2.
        if (entity.type.equals("图片滤镜")) {
            if (position == 0) {
                iv_main_data_item_icon.clearColorFilter();
            } else {
                iv_main_data_item_icon.setColorFilter(
                        new ColorMatrixColorFilter(
                                new ColorMatrix(ColorMatrixUtils.color.get(position - 1))
                        )
                );
            }
        } else if (entity.type.equals("视频音乐")) {
            // For this type, position 0 hides the label, and position n shows "音频" followed by n,
            // e.g. 音频2 at position 2. For other types, the name view is left untouched.
            if (position == 0) {
                tv_main_data_item_name.setVisibility(View.GONE);
            } else {
                tv_main_data_item_name.setVisibility(View.VISIBLE);
                tv_main_data_item_name.setText("音频" + position);
            }
        }
    }
}
