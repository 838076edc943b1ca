/*
 * Single callback that receives the position of a clicked list item.
 */
package me.torrenor.mobilecg.listener;

public interface DialogListCallback {

    void onItemClick(int position);
}
