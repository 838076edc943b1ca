/*
 * Turns proximity-sensor readings into a near/far flag and passes it to one callback. The
 * constructor starts listening at once at the fastest delay, and register only stores the
 * callback. Each sensor event updates a static flag shared by all instances, then calls
 * handlePickup. unRegister stops the sensor and drops the callback, so an instance stays silent
 * afterward even if register is called again.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class PickupDetector {
   private SensorManager mManager;
   private Sensor mProximitysensor;
   private PickupDetectListener mListener;
   private static boolean isPickingUp = false;

   private SensorEventListener mProximityEventListener = new SensorEventListener() {

      @Override
      public void onAccuracyChanged(Sensor arg0, int arg1) {

      }

      @Override
      public void onSensorChanged(SensorEvent event) {
         float distance = event.values[0];
         if (mProximitysensor != null) {
            // Any reading below the sensor's maximum range counts as near: with a maximum of 5, a
            // reading of 0 gives true and a reading of 5 gives false.
            isPickingUp = distance < event.sensor.getMaximumRange();
            Utils.debugFormat("PickupSensorChanged %f,%f", distance,
                  event.sensor.getMaximumRange());
            handlePickup(isPickingUp);
         }
      }
   };

   public PickupDetector(Context context) {
      mManager = (SensorManager) context.getApplicationContext()
            .getSystemService(Context.SENSOR_SERVICE);
      if (mManager != null) {
         mProximitysensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
         mManager.registerListener(mProximityEventListener, mProximitysensor,
               SensorManager.SENSOR_DELAY_FASTEST);
      }
   }

   public void register(PickupDetectListener listener) {
      this.mListener = listener;
   }

   public void unRegister() {
      if (mManager != null) {
         mManager.unregisterListener(mProximityEventListener);
      }
      this.mListener = null;
   }

   public void handlePickup(boolean isPickup) {
      if (mListener != null) {
         mListener.onPickupDetected(isPickup);
      }
   }

   /**
    * Reads the static flag, so it reports the latest event seen by any instance, and false before
    * any event arrives.
    */
   public static boolean isPickingUp() {
      return isPickingUp;
   }

   public interface PickupDetectListener {
      void onPickupDetected(boolean pickingUp);
   }

}
