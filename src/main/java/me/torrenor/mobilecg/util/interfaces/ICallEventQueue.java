/*
 * Declares a queue of Runnable tasks, each labelled by a String tag and marked as sync or not,
 * plus a call naming the tag whose sync task is over.
 */
package me.torrenor.mobilecg.util.interfaces;

public interface ICallEventQueue {

	void addTask(Runnable runnable,String tag,boolean isSyncTask);

	void lastSyncTaskOver(String tag);
}
