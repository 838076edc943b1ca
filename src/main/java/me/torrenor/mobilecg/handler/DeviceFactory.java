/*
 * Maps a device name to one of three shared DeviceHandler objects, each created once when the
 * class loads.
 */
package me.torrenor.mobilecg.handler;

import me.torrenor.mobilecg.handler.interfaces.IDevice;

public class DeviceFactory {
   public static final String DEVICE_AUDIO_RECORD = "audio_record";
   public static final String DEVICE_AUDIO_PLAY = "audio_play";
   public static final String DEVICE_VIBERATE = "viberate";
   private static IDevice audioRecordDevice = new DeviceHandler();
   private static IDevice audioPlayDevice = new DeviceHandler();
   private static IDevice viberateDevice = new DeviceHandler();

   public static IDevice getDevice(String name) {
      // Unknown names give null, and a null name throws because equals is called on it.
      return name.equals("audio_record") ? audioRecordDevice : (name.equals("audio_play") ? audioPlayDevice : (name.equals("viberate") ? viberateDevice : null));
   }
}
