/*
 * Renders each ScaleEntity as a text box sized from the entity's width and height and labelled
 * with its bl text. The row at index gets a marker, and with the default of -1 no row is marked.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.crop.R;
import com.yc.crop.entity.ScaleEntity;

import java.util.List;

public class ScaleAdapter extends CommonRecyclerAdapter<ScaleEntity> {

    public int index = -1;

    public ScaleAdapter(Context context, List<ScaleEntity> data) {
        super(context, data, R.layout.activity_puzzle_scale_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, ScaleEntity entity, int position) {
        TextView tv_puzzle_scale_bl = holder.getView(R.id.tv_puzzle_scale_bl);
        ImageView iv_puzzle_scale_select = holder.getView(R.id.iv_puzzle_scale_select);

        // The cast requires the label's parent to be a FrameLayout. The params object is edited in
        // place and then set again so the view lays out at the new size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv_puzzle_scale_bl.getLayoutParams();
        params.width = entity.width;
        params.height = entity.height;
        tv_puzzle_scale_bl.setLayoutParams(params);
        tv_puzzle_scale_bl.setText(entity.bl);

        // Visibility is set in both branches so recycled rows never keep an old marker.
        if (index == position) {
            iv_puzzle_scale_select.setVisibility(View.VISIBLE);
        } else {
            iv_puzzle_scale_select.setVisibility(View.GONE);
        }
    }
}
