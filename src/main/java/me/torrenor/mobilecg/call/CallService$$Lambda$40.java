/*
 * Adapts a CallService to ObjectGetter. Each value handed to getter is cast to VoipImage and
 * forwarded to _lambda$onReceiveSwitchRenderer_$24.
 */
package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.handler.ObjectGetter;
import me.torrenor.voip.VoipImage;

final class CallService$$Lambda$40 implements ObjectGetter {
   private final CallService arg$1;

   private CallService$$Lambda$40(CallService service) {
      this.arg$1 = service;
   }

   private static ObjectGetter get$Lambda(CallService service) {
      return new CallService$$Lambda$40(service);
   }

   public static ObjectGetter lambdaFactory$(CallService service) {
      return new CallService$$Lambda$40(service);
   }

   @Override
   public void getter(Object object) {
      // A null passes the cast unchanged. Any non-null object that is not a VoipImage throws
      // ClassCastException here, before the service is reached.
      this.arg$1._lambda$onReceiveSwitchRenderer_$24((VoipImage) object);
   }
}
