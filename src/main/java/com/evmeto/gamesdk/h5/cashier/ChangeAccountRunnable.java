/*
 * Runs on the UI thread when JavaScript asks to switch accounts. It calls stopLive, starts
 * AuthProxyActivity with true, and then closes the hosting activity.
 */
package com.evmeto.gamesdk.h5.cashier;

import com.evmeto.gamesdk.AuthProxyActivity;
import com.evmeto.livesdk.DouyuLiveSdk;

final class ChangeAccountRunnable implements Runnable {
    final JsBridge bridge;

    ChangeAccountRunnable(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        DouyuLiveSdk.getInstance().stopLive(bridge.page.activity);
        AuthProxyActivity.start(bridge.page.activity, true);
        bridge.page.activity.finish();
    }
}
