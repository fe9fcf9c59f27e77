/*
 * Binds TypeEntity items as an icon and a name, and gives the row at index the bg_f3f3f3_10dp
 * background. index starts at 0, so the first row is highlighted until a caller changes it and
 * refreshes.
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

public class TypeAdapter extends CommonRecyclerAdapter<TypeEntity> {

    public int index = 0;

    public TypeAdapter(Context context, List<TypeEntity> datas) {
        super(context, datas, R.layout.activity_main_type_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, TypeEntity entity, int position) {
        View ll_type_bg = holder.getView(R.id.ll_type_bg);
        ImageView iv_main_type_item = holder.getView(R.id.iv_main_type_item);
        TextView tv_type_item_name = holder.getView(R.id.tv_type_item_name);
        if (index == position) {
            ll_type_bg.setBackgroundResource(R.drawable.bg_f3f3f3_10dp);
        } else {
            // Clearing the background on every other row stops a recycled view from keeping an old
            // highlight.
            ll_type_bg.setBackground(null);
        }
        iv_main_type_item.setImageResource(entity.icon);
        tv_type_item_name.setText(entity.name);
    }
}
