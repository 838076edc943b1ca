/*
 * A Runnable bound to one CallService that calls acceptCall_ on it each time it runs. It captures
 * no other state.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$53 implements Runnable {
   private final CallService arg$1;

   private CallService$$Lambda$53(CallService service) {
      this.arg$1 = service;
   }

   private static Runnable get$Lambda(CallService service) {
      return new CallService$$Lambda$53(service);
   }

   /**
    * Returns a new instance per call around the given service.
    */
   public static Runnable lambdaFactory$(CallService service) {
      return new CallService$$Lambda$53(service);
   }

   @Override
   public void run() {
      this.arg$1.acceptCall_();
   }
}
