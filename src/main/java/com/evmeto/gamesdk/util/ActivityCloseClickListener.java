/*
 * Click handler for a dialog button. It dismisses the DialogView first, then passes the activity
 * and the DetailBean given at construction to PopupManager.performDetailAction, which carries out
 * that detail's action.
 */
package com.evmeto.gamesdk.util;

import android.app.Activity;
import android.view.View;

import com.evmeto.gamesdk.bean.DetailBean;
import com.evmeto.gamesdk.view.DialogView;

final class ActivityCloseClickListener implements View.OnClickListener {

    final DialogView dialogView;
    final Activity activity;
    final DetailBean payInfo;

    ActivityCloseClickListener(DialogView dialogView, Activity activity, DetailBean payInfo) {
        this.dialogView = dialogView;
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    public void onClick(View v) {
        dialogView.dismiss();
        PopupManager.performDetailAction(activity, payInfo);
    }

}
