/*
 * Single-method callback taking no arguments, invoked through onEnd.
 */
package me.torrenor.mobilecg.listener;

public interface AnimCallback {

    void onEnd();
}
