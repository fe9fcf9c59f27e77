// Stand-in for the maker's base library com.yc.basis (not served here): widget.RlvMoveItem.
package com.yc.basis.widget;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder callback for ItemTouchHelper: long press starts a drag in the given directions
 * (all four by default, for grids); swiping is off. Subclasses move their data in onMove.
 */
public abstract class RlvMoveItem extends ItemTouchHelper.Callback {
    private final int dragFlags;

    public RlvMoveItem() {
        this(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    public RlvMoveItem(int dragFlags) {
        this.dragFlags = dragFlags;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
