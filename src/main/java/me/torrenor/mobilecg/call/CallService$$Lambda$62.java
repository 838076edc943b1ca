/*
 * Holds a CallService, a String and an int. On run it calls _lambda$joinGroupVideo$34 with the
 * String first and the int second.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$62 implements Runnable {
   private final CallService arg$1;
   private final String arg$2;
   private final int arg$3;

   private CallService$$Lambda$62(CallService service, String text, int number) {
      this.arg$1 = service;
      this.arg$2 = text;
      this.arg$3 = number;
   }

   private static Runnable get$Lambda(CallService service, String text, int number) {
      return new CallService$$Lambda$62(service, text, number);
   }

   /**
    * Returns a new instance per call. The int is captured by value at this moment, so later
    * changes to the caller's variable do not reach run.
    */
   public static Runnable lambdaFactory$(CallService service, String text, int number) {
      return new CallService$$Lambda$62(service, text, number);
   }

   @Override
   public void run() {
      this.arg$1._lambda$joinGroupVideo$34(this.arg$2, this.arg$3);
   }
}
