/*
 * Turns the error panel's retry event into onErrorRetry on the WebLayout's listener, and skips it
 * when none is set.
 */
package com.evmeto.gamesdk.view.h5;

final class ErrorClickHandler implements OnErrorClickListener {

	ErrorClickHandler(WebLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onErrorClick() {
		if (layout.webClickListener != null) {
			layout.webClickListener.onErrorRetry();
		}
	}

	final WebLayout layout;
}
