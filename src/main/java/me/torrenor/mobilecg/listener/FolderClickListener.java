/*
 * Single callback receiving an item position together with its name and path strings.
 */
package me.torrenor.mobilecg.listener;

public interface FolderClickListener {

    void onItemClick(int pos, String name, String path);
}
