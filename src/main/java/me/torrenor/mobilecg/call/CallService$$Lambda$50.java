/*
 * Captures a CallService and an Intent. Running it calls _lambda$receiveDisconnectTCP$26 with that
 * Intent on whichever thread executes the Runnable.
 */
package me.torrenor.mobilecg.call;

import android.content.Intent;


final class CallService$$Lambda$50 implements Runnable {
   private final CallService arg$1;
   private final Intent arg$2;

   private CallService$$Lambda$50(CallService service, Intent intent) {
      this.arg$1 = service;
      this.arg$2 = intent;
   }

   private static Runnable get$Lambda(CallService service, Intent intent) {
      return new CallService$$Lambda$50(service, intent);
   }

   /**
    * The Intent is stored by reference, not copied, so any extras changed on it before run are
    * what the callee reads.
    */
   public static Runnable lambdaFactory$(CallService service, Intent intent) {
      return new CallService$$Lambda$50(service, intent);
   }

   @Override
   public void run() {
      this.arg$1._lambda$receiveDisconnectTCP$26(this.arg$2);
   }
}
