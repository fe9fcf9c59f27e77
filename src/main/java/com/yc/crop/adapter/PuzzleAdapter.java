/*
 * Shows PuzzleLayout templates, each previewed in a SquarePuzzleView with touch disabled. The
 * selected template gets a frame, and every entry after the first gets a VIP badge. Clicking an
 * entry above position 0 opens LoginDialog when no token is stored, or a CommonDialog leading to
 * VipActivity when the user is not VIP. Otherwise select records the position and reports type,
 * theme and position to the OnItemClickListener. refreshData replaces the list, setSelectedNumber
 * moves the frame, and setLibMode switches the item layout and lets the current selection be
 * reported again.
 */
package com.yc.crop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.MyApp;
import com.yc.crop.R;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.puzzle.PuzzleLayout;
import com.yc.crop.puzzle.SquarePuzzleView;
import com.yc.crop.puzzle.template.slant.NumberSlantLayout;
import com.yc.crop.puzzle.template.straight.NumberStraightLayout;
import com.yc.crop.ui.VipActivity;

import java.util.ArrayList;
import java.util.List;

public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {

    private List<PuzzleLayout> layoutData = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * Position of the framed template. It defaults to 0, so the first entry starts selected.
     */
    private int selectedNumber = 0;

    /**
     * When true, a different item layout is inflated and clicking the already selected template
     * fires the listener again.
     */
    private boolean isLibModule = false;

    private CommonDialog dialog;

    Activity activity;

    public PuzzleAdapter(Activity activity) {
        this.activity = activity;
        // One dialog is built per adapter and reused. Its ok callback is set again on every click,
        // just before the dialog may be shown.
        dialog = new CommonDialog(activity);
        dialog.setOk("立即开通");
        dialog.setDesc("非VIP用户不能使用该功能哦，快去开通会员获取更多权限吧!");
    }

    public void setLibMode(boolean isLib) {
        isLibModule = isLib;
    }

    public void setSelectedNumber(int number) {
        selectedNumber = number;
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_puzzle_template_item, parent, false);
        // The default layout is inflated first and replaced by item_puzzle in lib mode. Both
        // layouts must contain the puzzle, m_selector and iv_puzzle_vip views that the holder
        // looks up.
        if (this.isLibModule) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puzzle, parent, false);
        }
        return new PuzzleViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final PuzzleViewHolder holder, final int position) {
        final PuzzleLayout puzzleLayout = layoutData.get(position);
        if (selectedNumber == position) {
            holder.mFrame.setVisibility(View.VISIBLE);
        } else {
            holder.mFrame.setVisibility(View.GONE);
        }

        // Position 0 is the only free template, which matches the position > 0 checks in the click
        // handler.
        if (position > 0) {
            holder.vip.setVisibility(View.VISIBLE);
        } else {
            holder.vip.setVisibility(View.GONE);
        }

        // Previews draw both inner and outer lines and have touch turned off.
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(puzzleLayout);

        holder.itemView.setOnClickListener(v -> {

            dialog.setBaseDialogListener(new BaseDialogListener() {
                @Override
                public void ok(Object object) {
                    Intent intent = new Intent(MyApp.context, VipActivity.class);
                    activity.startActivity(intent);
                }
            });


            // Login is checked before VIP status, so a signed-out user sees the login dialog
            // first. Position 0 skips both checks.
            if (position>0&&DataUtils.isEmpty(SPUtils.getToken())) {
                new LoginDialog(activity).myShow();
            } else if (position>0&&!SPUtils.isVip()) {
                dialog.myShow();
            } else {
                select(puzzleLayout, position);
            }
        });

    }

    private void select(PuzzleLayout puzzleLayout, int position) {
        // Outside lib mode, a click on the current selection does nothing, so the listener fires
        // only when the selection changes.
        if (!isLibModule && selectedNumber == position) {
            return;
        }
        // Without a listener nothing happens, and selectedNumber stays as it was.
        if (onItemClickListener != null) {
            int type = 0;
            int theme = 0;
            // type is 0 for slant layouts and 1 for straight ones. Any other layout reports type 0
            // and theme 0.
            if (puzzleLayout instanceof NumberSlantLayout) {
                theme = ((NumberSlantLayout) puzzleLayout).getTheme();
                type = 0;
            } else if (puzzleLayout instanceof NumberStraightLayout) {
                theme = ((NumberStraightLayout) puzzleLayout).getTheme();
                type = 1;
            }
            selectedNumber = position;
            onItemClickListener.onItemClick(type, theme, position);
            // A full refresh is needed because both the old and the new framed rows must redraw.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return layoutData == null ? 0 : layoutData.size();
    }

    public void refreshData(List<PuzzleLayout> puzzleLayouts) {
        // The caller's list is held by reference, so later changes to it appear on the next bind.
        this.layoutData = puzzleLayouts;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int type, int theme, int number);
    }

    public static class PuzzleViewHolder extends RecyclerView.ViewHolder {

        SquarePuzzleView puzzleView;
        View mFrame;
        ImageView vip;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            puzzleView = itemView.findViewById(R.id.puzzle);
            mFrame = itemView.findViewById(R.id.m_selector);
            vip = itemView.findViewById(R.id.iv_puzzle_vip);
        }
    }


}
