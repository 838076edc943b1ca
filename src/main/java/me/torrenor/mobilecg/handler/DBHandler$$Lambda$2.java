/*
 * Packages a batch insert of messages as a Callable: the handler, the two message lists and a
 * boolean flag are captured when the object is built. Later, call hands them in that order to the
 * handler's batch-add method and returns its result.
 */
package me.torrenor.mobilecg.handler;

import java.util.List;
import java.util.concurrent.Callable;

final class DBHandler$$Lambda$2 implements Callable {
   private final DBHandler handler;
   private final List messages;
   private final List otherMessages;
   private final boolean flag;

   private DBHandler$$Lambda$2(DBHandler handler, List messages, List otherMessages, boolean flag) {
      this.handler = handler;
      this.messages = messages;
      this.otherMessages = otherMessages;
      this.flag = flag;
   }

   private static Callable get$Lambda(DBHandler handler, List messages, List otherMessages, boolean flag) {
      return new DBHandler$$Lambda$2(handler, messages, otherMessages, flag);
   }

   public static Callable lambdaFactory$(DBHandler handler, List messages, List otherMessages, boolean flag) {
      return new DBHandler$$Lambda$2(handler, messages, otherMessages, flag);
   }

   public Object call() {
      try {
         // Any throwable from the handler leaves call unwrapped, so callers see the original
         // exception type, checked ones included.
         Object result = this.handler._lambda$batchAddDuduMessages$1(this.messages, this.otherMessages, this.flag);
         return result;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable unchecked, bypassing the checked-exception rules.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
