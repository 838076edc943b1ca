/*
 * General single-method callback taking no arguments and returning nothing.
 */
package me.torrenor.mobilecg.listener;

public interface NormalCallback {

    void onCallback();
}
