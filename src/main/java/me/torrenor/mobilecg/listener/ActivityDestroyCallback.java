/*
 * Single-method callback interface with no arguments or result, invoked as onDestroy.
 */
package me.torrenor.mobilecg.listener;

public interface ActivityDestroyCallback {

    void onDestroy();
}
