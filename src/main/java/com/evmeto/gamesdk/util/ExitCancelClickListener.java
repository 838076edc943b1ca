/*
 * Click handler that closes the DialogView, then tells the caller the exit was abandoned by
 * invoking callback.onError with code "-100" and the "cancel exit" message.
 */
package com.evmeto.gamesdk.util;

import android.view.View;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.view.DialogView;

final class ExitCancelClickListener implements android.view.View.OnClickListener {

    final PopupManager parentDialog;
    final DialogView dialogView;
    final DouyuCallback callback;

    ExitCancelClickListener(PopupManager parentDialog, DialogView dialogView, DouyuCallback callback) {
        this.parentDialog = parentDialog;
        this.dialogView = dialogView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        dialogView.dismiss();
        callback.onError("-100", "取消退出");
    }
}
