/*
 * Two no-argument callbacks that signal when video playback starts and stops.
 */
package me.torrenor.mobilecg.listener;

public interface VideoPlayCallback {

    void onPlayStart();

    void onPlayStop();

}
