/*
 * Holds a CallService, a String and a CallEventInfo. On run it calls _lambda$call$28 with the
 * String first and the info second.
 */
package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.events.CallEventInfo;

final class CallService$$Lambda$52 implements Runnable {
   private final CallService arg$1;
   private final String arg$2;
   private final CallEventInfo arg$3;

   /**
    * The argument order here matches the order used in run. Both references are stored as given,
    * not copied, so the callee sees their state at run time.
    */
   private CallService$$Lambda$52(CallService service, String text, CallEventInfo info) {
      this.arg$1 = service;
      this.arg$2 = text;
      this.arg$3 = info;
   }

   private static Runnable get$Lambda(CallService service, String text, CallEventInfo info) {
      return new CallService$$Lambda$52(service, text, info);
   }

   public static Runnable lambdaFactory$(CallService service, String text, CallEventInfo info) {
      return new CallService$$Lambda$52(service, text, info);
   }

   @Override
   public void run() {
      this.arg$1._lambda$call$28(this.arg$2, this.arg$3);
   }
}
