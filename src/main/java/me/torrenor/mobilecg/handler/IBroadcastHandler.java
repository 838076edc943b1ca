/*
 * Declares a single operation that sends a given Android Intent.
 */
package me.torrenor.mobilecg.handler;

import android.content.Intent;

public interface IBroadcastHandler {
   void send(Intent intent);
}
