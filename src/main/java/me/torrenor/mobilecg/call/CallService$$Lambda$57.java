/*
 * Implements GLFlipAnimation.CallBack for one CallService. Each angleChanged notification is
 * forwarded to _lambda$onVoipPreviewDataCallback$29.
 */
package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;

final class CallService$$Lambda$57 implements GLFlipAnimation.CallBack {
   private final CallService arg$1;

   private CallService$$Lambda$57(CallService service) {
      this.arg$1 = service;
   }

   private static GLFlipAnimation.CallBack get$Lambda(CallService service) {
      return new CallService$$Lambda$57(service);
   }

   public static GLFlipAnimation.CallBack lambdaFactory$(CallService service) {
      return new CallService$$Lambda$57(service);
   }

   @Override
   public void angleChanged(float angle, long firstValue, long secondValue) {
      this.arg$1._lambda$onVoipPreviewDataCallback$29(angle, firstValue, secondValue);
   }
}
