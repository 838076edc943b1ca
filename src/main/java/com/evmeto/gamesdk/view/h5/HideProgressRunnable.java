/*
 * Hides the owning WebLayout's progress bar, and is posted with a delay once loading reaches 100.
 */
package com.evmeto.gamesdk.view.h5;

import android.widget.ProgressBar;

final class HideProgressRunnable implements Runnable {

	HideProgressRunnable(WebLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		layout.progressBar.setVisibility(ProgressBar.GONE);
	}

	final WebLayout layout;
}
