/*
 * Click handler for the "退出" dialog button. It dismisses the dialog and posts an ExitRunnable to
 * the UI thread; the runnable reads the page, error code and message back from this listener.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.view.View;

import com.evmeto.gamesdk.view.DialogView;

final class ExitClickListener implements View.OnClickListener {
    final WebPage pageProxy;
    final DialogView dialog;
    final String errorCode;
    final String errorMessage;

    ExitClickListener(WebPage page, DialogView dialog, String errorCode, String errorMessage) {
        this.pageProxy = page;
        this.dialog = dialog;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        pageProxy.activity.runOnUiThread(new ExitRunnable(this));
    }
}
