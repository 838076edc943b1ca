/*
 * Pairs a CallService with one DeviceTraversingResult. Each run hands that result to
 * _lambda$getDeviceTraversingResp$27, so the work on the result happens only when the Runnable
 * executes.
 */
package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;

final class CallService$$Lambda$51 implements Runnable {
   private final CallService arg$1;
   private final DeviceTraversingResult arg$2;

   private CallService$$Lambda$51(CallService service, DeviceTraversingResult result) {
      this.arg$1 = service;
      this.arg$2 = result;
   }

   private static Runnable get$Lambda(CallService service, DeviceTraversingResult result) {
      return new CallService$$Lambda$51(service, result);
   }

   /**
    * The result object is kept by reference. If the same Runnable runs more than once, the callee
    * receives the identical object each time.
    */
   public static Runnable lambdaFactory$(CallService service, DeviceTraversingResult result) {
      return new CallService$$Lambda$51(service, result);
   }

   @Override
   public void run() {
      this.arg$1._lambda$getDeviceTraversingResp$27(this.arg$2);
   }
}
