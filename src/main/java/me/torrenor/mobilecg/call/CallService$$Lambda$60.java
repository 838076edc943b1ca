/*
 * Captures a CallService and a Map so that running it calls _lambda$startCamera$32 with that Map
 * once the Runnable executes.
 */
package me.torrenor.mobilecg.call;

import java.util.Map;

final class CallService$$Lambda$60 implements Runnable {
   private final CallService arg$1;
   /**
    * A raw Map, so the compiler checks no key or value types. It is the caller's map by reference,
    * and entries changed before run are visible to the callee.
    */
   private final Map arg$2;

   private CallService$$Lambda$60(CallService service, Map map) {
      this.arg$1 = service;
      this.arg$2 = map;
   }

   private static Runnable get$Lambda(CallService service, Map map) {
      return new CallService$$Lambda$60(service, map);
   }

   public static Runnable lambdaFactory$(CallService service, Map map) {
      return new CallService$$Lambda$60(service, map);
   }

   @Override
   public void run() {
      this.arg$1._lambda$startCamera$32(this.arg$2);
   }
}
