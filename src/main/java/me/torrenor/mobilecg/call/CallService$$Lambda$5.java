/*
 * Holds a CallService, an int and a String. On run it passes the int and String, in that order, to
 * _lambda$recoverData$3.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$5 implements Runnable {
   private final CallService arg$1;
   private final int arg$2;
   private final String arg$3;

   /**
    * Both values are copied into final fields here. The int is kept by value, so the caller's
    * later changes to its variable cannot affect run.
    */
   private CallService$$Lambda$5(CallService service, int number, String text) {
      this.arg$1 = service;
      this.arg$2 = number;
      this.arg$3 = text;
   }

   private static Runnable get$Lambda(CallService service, int number, String text) {
      return new CallService$$Lambda$5(service, number, text);
   }

   public static Runnable lambdaFactory$(CallService service, int number, String text) {
      return new CallService$$Lambda$5(service, number, text);
   }

   @Override
   public void run() {
      this.arg$1._lambda$recoverData$3(this.arg$2, this.arg$3);
   }
}
