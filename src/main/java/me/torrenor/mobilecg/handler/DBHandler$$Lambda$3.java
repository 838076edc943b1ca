/*
 * Defers adding a range of contacts into a group: the handler, start and end bounds, group and
 * contact array are captured at construction and passed to the handler's batch method when call
 * runs. Only a reference to the array is kept, so its contents are read when call runs, not when
 * the object is built.
 */
package me.torrenor.mobilecg.handler;

import java.util.concurrent.Callable;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;

final class DBHandler$$Lambda$3 implements Callable {
   private final DBHandler handler;
   private final int start;
   private final int end;
   private final DuduGroup group;
   private final DuduContact[] contacts;

   private DBHandler$$Lambda$3(DBHandler handler, int start, int end, DuduGroup group, DuduContact[] contacts) {
      this.handler = handler;
      this.start = start;
      this.end = end;
      this.group = group;
      this.contacts = contacts;
   }

   private static Callable get$Lambda(DBHandler handler, int start, int end, DuduGroup group, DuduContact[] contacts) {
      return new DBHandler$$Lambda$3(handler, start, end, group, contacts);
   }

   public static Callable lambdaFactory$(DBHandler handler, int start, int end, DuduGroup group, DuduContact[] contacts) {
      return new DBHandler$$Lambda$3(handler, start, end, group, contacts);
   }

   public Object call() {
      try {
         // The handler method's result is returned as is; how start and end bound the range is
         // decided there.
         Object result = this.handler._lambda$batchAddContactsIntoGroup$2(this.start, this.end, this.group, this.contacts);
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
