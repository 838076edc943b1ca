/*
 * Click handler that dismisses the DialogView, then runs PopupManager.performDetailAction on the
 * activity. It uses the owning PopupManager's exitDetail, which is read at click time rather than
 * at construction.
 */
package com.evmeto.gamesdk.util;

import android.app.Activity;
import android.view.View;

import com.evmeto.gamesdk.view.DialogView;

final class CloseWithActivityClickListener implements View.OnClickListener {

    final PopupManager parentDialog;
    final DialogView dialogView;
    final Activity activity;

    CloseWithActivityClickListener(PopupManager parentDialog, DialogView dialogView, Activity activity) {
        this.parentDialog = parentDialog;
        this.dialogView = dialogView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialogView.dismiss();
        PopupManager.performDetailAction(activity, parentDialog.exitDetail);
    }
}
