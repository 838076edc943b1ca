/*
 * Reads the layout's listener field at click time, so a listener set after the button was wired is
 * still used; when the field is null the click does nothing.
 */
package com.evmeto.gamesdk.view.h5;

import android.view.View;

/**
 * Forwards retry-button clicks to the error layout's current OnErrorClickListener, if any.
 */
final class RetryClickListener implements View.OnClickListener {

	RetryClickListener(ErrorLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (layout.onErrorClickListener != null)
			layout.onErrorClickListener.onErrorClick();
	}

	final ErrorLayout layout;
}
