/*
 * Binds Integer items to rounded thumbnails in one of two modes chosen by type: type 1 marks the
 * cell whose position equals colorIndex, and type 2 marks every cell whose value equals imageId.
 * In type 1 the third cell also gets an extra icon whose clicks are forwarded to the registered
 * BackgroundYsListener.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.crop.R;

import java.util.List;

public class BackgroundAdapter extends CommonRecyclerAdapter<Integer> {

    public int type = 1;    // 1是颜色   2是图片
    /**
     * colorIndex holds a position and only counts when type is 1. imageId is compared with the
     * item's Integer value, not its position, and only counts when type is 2.
     */
    public int colorIndex = -1;
    public int imageId = -1;

    public BackgroundAdapter(Context context, List<Integer> data) {
        super(context, data, R.layout.activity_puzzle_background_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, Integer entity, int position) {
        ImageView iv_puzzle_bg_item_icon = holder.getView(R.id.iv_puzzle_bg_item_icon);
        ImageView iv_puzzle_bg_item_select = holder.getView(R.id.iv_puzzle_bg_item_select);
        ImageView iv_puzzle_bg_item_ys = holder.getView(R.id.iv_puzzle_bg_item_ys);

        // Only position 2 in type 1 shows the extra icon. Every other cell hides it explicitly, so
        // a recycled view never keeps it.
        if (type == 1 && position == 2) {
            iv_puzzle_bg_item_ys.setVisibility(View.VISIBLE);
        } else {
            iv_puzzle_bg_item_ys.setVisibility(View.GONE);
        }

        GlideUtil.filletPhoto(entity, iv_puzzle_bg_item_icon, 4);

        if (type == 1 && colorIndex == position) {
            iv_puzzle_bg_item_select.setVisibility(View.VISIBLE);
        } else if (type == 2 && imageId == entity) {
            iv_puzzle_bg_item_select.setVisibility(View.VISIBLE);
        } else {
            iv_puzzle_bg_item_select.setVisibility(View.GONE);
        }
        // The listener field is read when the click happens, not at bind time, so
        // setBackgroundYsListener may be called after items are bound.
        iv_puzzle_bg_item_ys.setOnClickListener(v -> ysListener.ys());
    }


    private BackgroundYsListener ysListener;

    public void setBackgroundYsListener(BackgroundYsListener ysListener) {
        this.ysListener = ysListener;
    }

    public interface BackgroundYsListener {
        void ys();
    }

}
