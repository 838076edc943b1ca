/*
 * ItemTouchHelper callback for a RecyclerView that turns horizontal drags into move reports and
 * vertical swipes into removal reports on the adapter. It marks the lifted holder through setDrag
 * while the drag lasts.
 */
package me.torrenor.mobilecg.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import me.torrenor.mobilecg.adapter.interfaces.ItemTouchHelperAdapter;
import me.torrenor.mobilecg.adapter.viewholder.BaseItemTouchViewHolder;

/**
 * Touch handling for the horizontal strip of selected images: a long press lifts a thumbnail,
 * which is then dragged left or right to reorder, and a thumbnail swiped up or down is removed.
 * Both are reported to the adapter, which passes them on to the grid.
 */
public class SelectedImageItemTouchHelperCallBack extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;

    public SelectedImageItemTouchHelperCallBack(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts on a long press with no handle; returning false would require starting
        // drags from code.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is only horizontal and swipe only vertical, so the two gestures never compete on
        // the same axis.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // ItemTouchHelper treats true as a completed move and keeps dragging from the target slot,
        // so the adapter is expected to move its item and notify.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // A holder that has been removed or is not yet laid out reports NO_POSITION (-1); skipping
        // it avoids dismissing an index that does not exist.
        if (position != RecyclerView.NO_POSITION) {
            adapter.onItemDismiss(position);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The lifted thumbnail is raised while it is being dragged.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof BaseItemTouchViewHolder) {
            ((BaseItemTouchViewHolder) viewHolder).setDrag(true);
        }
        // The parent call keeps ItemTouchHelper's own selection handling.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs whenever an interaction ends, including after a swipe, so the drag flag
        // is reset here rather than in onSelectedChanged.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof BaseItemTouchViewHolder) {
            ((BaseItemTouchViewHolder) viewHolder).setDrag(false);
        }
    }
}
