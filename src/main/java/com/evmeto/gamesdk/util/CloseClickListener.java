/*
 * Click handler that only dismisses the dialog given at construction; the bubble dialog uses it
 * for its close button.
 */
package com.evmeto.gamesdk.util;

import android.view.View;

import com.evmeto.gamesdk.view.DialogView;

final class CloseClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

    CloseClickListener(DialogView dialog) {
        this.dialog = dialog;
    }

    final DialogView dialog;

}
