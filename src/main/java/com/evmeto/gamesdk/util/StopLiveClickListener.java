/*
 * Click handler that signs the user out and ends live streaming. It dismisses the dialog,
 * overwrites the saved tokens, hides the floating view, stops the live session on the activity,
 * then reports success with a null result.
 */
package com.evmeto.gamesdk.util;

import android.app.Activity;
import android.view.View;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.view.DialogView;
import com.evmeto.gamesdk.view.floatview.FloatViewManager;
import com.evmeto.livesdk.DouyuLiveSdk;

final class StopLiveClickListener implements View.OnClickListener {

    final PopupManager parentDialog;
    final DialogView dialogView;
    final Activity activity;
    final DouyuCallback callback;

    StopLiveClickListener(PopupManager parentDialog, DialogView dialogView, Activity activity, DouyuCallback callback) {
        this.parentDialog = parentDialog;
        this.dialogView = dialogView;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        dialogView.dismiss();
        // Writes null for both access_token and openid, the same keys that hasToken checks.
        SdkUtils.saveTokens(activity, null, null);
        FloatViewManager.getInstance().hide();
        DouyuLiveSdk.getInstance().stopLive(activity);
        callback.onSuccess(null);
    }
}
