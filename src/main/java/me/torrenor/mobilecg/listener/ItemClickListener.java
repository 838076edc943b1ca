/*
 * Generic click callback over a data type that returns a boolean to the caller.
 */
package me.torrenor.mobilecg.listener;

public interface ItemClickListener<DATA> {

    boolean onItemClick(DATA data);
}
