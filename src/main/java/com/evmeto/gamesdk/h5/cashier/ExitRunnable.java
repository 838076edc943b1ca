/*
 * Clears the saved tokens, hides the float view and reports the stored error code and message
 * through CallbackManager.onSdkError. It closes the page last through onCloseClick, so subclasses
 * can set their result first.
 */
package com.evmeto.gamesdk.h5.cashier;

import com.evmeto.gamesdk.util.CallbackManager;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.view.floatview.FloatViewManager;

final class ExitRunnable implements Runnable {
    final ExitClickListener listener;

    ExitRunnable(ExitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        SdkUtils.saveTokens(listener.pageProxy.activity, null, null);
        FloatViewManager.getInstance().hide();
        CallbackManager.onSdkError(listener.errorCode, listener.errorMessage);
        listener.pageProxy.onCloseClick();
    }
}
