/*
 * Holds a CallService together with an int, a String and a byte array. On run it passes all three,
 * in that order, to _lambda$callAcceptTogether$2.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$4 implements Runnable {
   private final CallService arg$1;
   private final int arg$2;
   private final String arg$3;
   private final byte[] arg$4;

   /**
    * The final fields are assigned once here, so run always sees the values given to
    * lambdaFactory$.
    */
   private CallService$$Lambda$4(CallService service, int number, String text, byte[] bytes) {
      this.arg$1 = service;
      this.arg$2 = number;
      this.arg$3 = text;
      this.arg$4 = bytes;
   }

   private static Runnable get$Lambda(CallService service, int number, String text, byte[] bytes) {
      return new CallService$$Lambda$4(service, number, text, bytes);
   }

   public static Runnable lambdaFactory$(CallService service, int number, String text, byte[] bytes) {
      return new CallService$$Lambda$4(service, number, text, bytes);
   }

   @Override
   public void run() {
      // The byte array is the caller's own array rather than a copy, so writes to it before run
      // reach the callee.
      this.arg$1._lambda$callAcceptTogether$2(this.arg$2, this.arg$3, this.arg$4);
   }
}
