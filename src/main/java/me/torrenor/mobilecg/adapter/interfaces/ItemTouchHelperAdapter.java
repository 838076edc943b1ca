/*
 * Contract for reordering an item between two positions or dismissing one at a position.
 */
package me.torrenor.mobilecg.adapter.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
