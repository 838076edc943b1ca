/*
 * Forwards a click to the WebLayout's current WebClickListener as onCloseClick, and does nothing
 * while none is set.
 */
package com.evmeto.gamesdk.view.h5;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	CloseClickListener(WebLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (layout.webClickListener != null)
			layout.webClickListener.onCloseClick();
	}

	final WebLayout layout;
}
