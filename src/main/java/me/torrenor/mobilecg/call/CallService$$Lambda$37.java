/*
 * Captures a CallService and a CallEventInfo so that running it calls _lambda$doUserCall$23 with
 * that info, deferring the call until the Runnable executes.
 */
package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.events.CallEventInfo;

final class CallService$$Lambda$37 implements Runnable {
   private final CallService arg$1;
   private final CallEventInfo arg$2;

   private CallService$$Lambda$37(CallService service, CallEventInfo info) {
      this.arg$1 = service;
      this.arg$2 = info;
   }

   private static Runnable get$Lambda(CallService service, CallEventInfo info) {
      return new CallService$$Lambda$37(service, info);
   }

   /**
    * The info object is kept by reference, so changes made to it before run are what the callee
    * sees.
    */
   public static Runnable lambdaFactory$(CallService service, CallEventInfo info) {
      return new CallService$$Lambda$37(service, info);
   }

   @Override
   public void run() {
      this.arg$1._lambda$doUserCall$23(this.arg$2);
   }
}
