/*
 * Callback with a no-argument completion method and an error method that takes an int code.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface VoipComplete {
    void onComplete();

    void onError(int code);
}
