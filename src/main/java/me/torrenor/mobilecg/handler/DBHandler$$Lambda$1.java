/*
 * Wraps a call to the DBHandler method that adds a group together with its contacts as a Callable,
 * so the work can be submitted and run later. The handler, group and contact array are captured at
 * creation and passed on unchanged when call runs.
 */
package me.torrenor.mobilecg.handler;

import java.util.concurrent.Callable;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;

final class DBHandler$$Lambda$1 implements Callable {
   private final DBHandler handler;
   private final DuduGroup group;
   private final DuduContact[] contacts;

   private DBHandler$$Lambda$1(DBHandler handler, DuduGroup group, DuduContact[] contacts) {
      this.handler = handler;
      this.group = group;
      this.contacts = contacts;
   }

   private static Callable get$Lambda(DBHandler handler, DuduGroup group, DuduContact[] contacts) {
      return new DBHandler$$Lambda$1(handler, group, contacts);
   }

   public static Callable lambdaFactory$(DBHandler handler, DuduGroup group, DuduContact[] contacts) {
      return new DBHandler$$Lambda$1(handler, group, contacts);
   }

   public Object call() {
      try {
         // The handler's result is returned as is, and any throwable leaves call without being
         // wrapped.
         Object result = this.handler._lambda$addDuduGroup$0(this.group, this.contacts);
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
