/*
 * A lock flag guarded by the object's monitor, which callers set, clear, query and can briefly
 * wait on.
 */
package me.torrenor.mobilecg.handler;

import me.torrenor.mobilecg.handler.interfaces.IDevice;

public class DeviceHandler implements IDevice {
   boolean locked = false;

   public synchronized void lock() {
      this.locked = true;
   }

   public synchronized void unlock() {
      this.locked = false;
      this.notifyAll();
   }

   public synchronized void waitLock() {
      try {
         if(this.locked) {
            // Waits once for at most a second, so it can return while still locked; an interrupt
            // is only printed.
            this.wait(1000L);
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   public synchronized boolean available() {
      return !this.locked;
   }
}
