/*
 * Renders each TypeEntity as a single TextView, with the icon drawn above the text through
 * DrawableUtil.drawableTop and the entity name as the label.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.DrawableUtil;
import com.yc.crop.R;
import com.yc.crop.entity.TypeEntity;

import java.util.List;

public class OneAdapter extends CommonRecyclerAdapter<TypeEntity> {
    public OneAdapter(Context context, List<TypeEntity> data) {
        super(context, data, R.layout.fragment_one_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, TypeEntity entity, int position) {
        TextView tv = holder.getView(R.id.tv_one_item);
        DrawableUtil.drawableTop(tv, entity.icon);
        tv.setText(entity.name);
    }
}
