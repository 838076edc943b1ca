/*
 * Holds one CallService and calls its onReceiveSystemLiving_ whenever run executes. Posting it
 * elsewhere moves that call to the executing thread.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$45 implements Runnable {
   private final CallService arg$1;

   private CallService$$Lambda$45(CallService service) {
      this.arg$1 = service;
   }

   private static Runnable get$Lambda(CallService service) {
      return new CallService$$Lambda$45(service);
   }

   /**
    * Returns a distinct instance on each call.
    */
   public static Runnable lambdaFactory$(CallService service) {
      return new CallService$$Lambda$45(service);
   }

   @Override
   public void run() {
      this.arg$1.onReceiveSystemLiving_();
   }
}
