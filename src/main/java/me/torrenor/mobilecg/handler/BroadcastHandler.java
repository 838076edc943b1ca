/*
 * Sends intents as in-process broadcasts through LocalBroadcastManager; each getInstance_ call
 * returns a new handler for the given context.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastHandler implements IBroadcastHandler {

	private Context context_;

	private BroadcastHandler(Context context) {
		context_ = context;
	}

	public static BroadcastHandler getInstance_(Context context) {
		return new BroadcastHandler(context);
	}

	@Override
	public void send(Intent intent) {
		LocalBroadcastManager.getInstance(context_).sendBroadcast(intent);
	}
}
