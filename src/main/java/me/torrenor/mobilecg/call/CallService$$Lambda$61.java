/*
 * Bundles a CallService with two Strings, an int and a boolean. On run it passes the four values,
 * in their constructor order, to _lambda$startGroupVideo$33.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$61 implements Runnable {
   private final CallService arg$1;
   private final String arg$2;
   private final String arg$3;
   private final int arg$4;
   private final boolean arg$5;

   /**
    * Both text parameters share the type String, so swapping them at a call site would compile
    * without error and silently exchange firstText and secondText in the later call.
    */
   private CallService$$Lambda$61(CallService service, String firstText, String secondText, int number, boolean flag) {
      this.arg$1 = service;
      this.arg$2 = firstText;
      this.arg$3 = secondText;
      this.arg$4 = number;
      this.arg$5 = flag;
   }

   private static Runnable get$Lambda(CallService service, String firstText, String secondText, int number, boolean flag) {
      return new CallService$$Lambda$61(service, firstText, secondText, number, flag);
   }

   public static Runnable lambdaFactory$(CallService service, String firstText, String secondText, int number, boolean flag) {
      return new CallService$$Lambda$61(service, firstText, secondText, number, flag);
   }

   @Override
   public void run() {
      // The values are read from final fields, so repeated runs pass identical arguments each
      // time.
      this.arg$1._lambda$startGroupVideo$33(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
   }
}
