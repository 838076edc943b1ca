/*
 * Implemented by whoever owns an ErrorLayout, and invoked through RetryClickListener.
 */
package com.evmeto.gamesdk.view.h5;

/**
 * Told when the error page's retry button is tapped.
 */
public interface OnErrorClickListener {

    void onErrorClick();
}
