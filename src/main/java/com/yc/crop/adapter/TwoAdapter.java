/*
 * Shows image paths as thumbnails with a multi-select mode. entities holds the chosen paths, and
 * isDelete shows the check icons. Every toggle tells updateListener whether anything is still
 * chosen, then redraws all items.
 */
package com.yc.crop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.crop.R;

import java.util.ArrayList;
import java.util.List;

public class TwoAdapter extends CommonAdapter<String> {

    /**
     * Selection is stored by path value, not position, so duplicate paths in the data are selected
     * and cleared together.
     */
    public List<String> entities = new ArrayList<>();

    public boolean isDelete = false;

    @Override
    public void convert(ViewHolder holder, String str, int position) {

        ImageView iv_two_item_icon = holder.getView(R.id.iv_two_item_icon);
        View view_two_item_select = holder.getView(R.id.view_two_item_select);
        ImageView iv_two_item_select = holder.getView(R.id.iv_two_item_select);

        // The check icon's selected state mirrors membership in entities, and the click handler
        // below relies on that.
        if (entities.contains(str)) {
            iv_two_item_select.setSelected(true);
            view_two_item_select.setVisibility(View.VISIBLE);
        } else {
            iv_two_item_select.setSelected(false);
            view_two_item_select.setVisibility(View.GONE);
        }

        if (isDelete) {
            iv_two_item_select.setVisibility(View.VISIBLE);
        } else {
            iv_two_item_select.setVisibility(View.GONE);
        }


        GlideUtil.filletPhoto(str, iv_two_item_icon, 3);

        // The overlay is visible only on chosen items, so tapping it always deselects.
        view_two_item_select.setOnClickListener(v -> {
            entities.remove(str);
            if (updateListener != null) {
                updateListener.update(entities.size() > 0);
            }
            notifyDataSetChanged();
        });

        // The selected state from binding decides the direction: a chosen path is removed,
        // otherwise it is added. This keeps each path in entities at most once through this
        // handler.
        iv_two_item_select.setOnClickListener(v -> {
            if (iv_two_item_select.isSelected()) {
                entities.remove(str);
            } else {
                entities.add(str);
            }
            if (updateListener != null) {
                updateListener.update(entities.size() > 0);
            }
            notifyDataSetChanged();
        });

    }


    public interface onUpdateListener {
        void update(boolean isVisibility);
    }

    /**
     * Optional. Both handlers skip it when it is null.
     */
    public onUpdateListener updateListener;


    public TwoAdapter(Context context, List<String> data) {
        super(context, data, R.layout.fragment_two_item);
    }
}
