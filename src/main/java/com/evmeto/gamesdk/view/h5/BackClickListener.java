/*
 * Forwards a click to the WebLayout's current WebClickListener as onBackClick, and does nothing
 * while none is set.
 */
package com.evmeto.gamesdk.view.h5;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	BackClickListener(WebLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (layout.webClickListener != null)
			layout.webClickListener.onBackClick();
	}

	final WebLayout layout;
}
