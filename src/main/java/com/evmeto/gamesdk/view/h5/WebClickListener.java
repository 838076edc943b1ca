/*
 * Callbacks for the web screen's close, back and error-retry actions.
 */
package com.evmeto.gamesdk.view.h5;

public interface WebClickListener {

    void onCloseClick();
    void onBackClick();
    void onErrorRetry();
}
