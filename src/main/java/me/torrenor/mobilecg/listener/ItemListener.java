/*
 * Two callbacks, for click and long click, each given only the item position.
 */
package me.torrenor.mobilecg.listener;

public interface ItemListener {

    void onClick(int position);

    void onLongClick(int position);
}
