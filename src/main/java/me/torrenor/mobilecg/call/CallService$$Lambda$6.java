/*
 * Holds a CallService, an int and a String. On run it passes the int and String, in that order, to
 * _lambda$hangup$4.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$6 implements Runnable {
   private final CallService arg$1;
   private final int arg$2;
   private final String arg$3;

   private CallService$$Lambda$6(CallService service, int number, String text) {
      this.arg$1 = service;
      this.arg$2 = number;
      this.arg$3 = text;
   }

   private static Runnable get$Lambda(CallService service, int number, String text) {
      return new CallService$$Lambda$6(service, number, text);
   }

   /**
    * Each call builds a new instance. The int is copied by value and the String reference is
    * immutable, so run sees exactly what was passed here.
    */
   public static Runnable lambdaFactory$(CallService service, int number, String text) {
      return new CallService$$Lambda$6(service, number, text);
   }

   @Override
   public void run() {
      this.arg$1._lambda$hangup$4(this.arg$2, this.arg$3);
   }
}
