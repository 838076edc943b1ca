/*
 * Forwards each load-progress value reported by the WebView to the progress bar of the layout
 * belonging to the page it was created for.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {
    final WebPage page;

    protected ProgressChromeClient(WebPage page) {
        this.page = page;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        page.webLayout.setProgressBar(newProgress);
    }
}
