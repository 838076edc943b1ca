/*
 * Handles two kinds of broadcast in one receiver: Bluetooth headset connection changes and media
 * button presses. When the intent names an audio-class Bluetooth device and carries a headset
 * connection-state action, VoipAndroidManager's Bluetooth flag is set on connect and cleared on
 * disconnect. A headset-hook key release is checked independently of that and is forwarded as a
 * local broadcast.
 */
package me.torrenor.mobilecg;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.util.Utils;

@Keep
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Null for non-Bluetooth intents such as media button events; hasAudio then returns false
        // and the block is skipped.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Utils.debug("RemoteControl");
        if (hasAudio(device)) {
            Utils.debug("RemoteControl hasAudio");
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent
                    .getAction())) {
                // A missing state extra reads as 0, which equals STATE_DISCONNECTED and is treated
                // as a disconnect. The connecting and disconnecting states change nothing.
                if (BluetoothProfile.STATE_CONNECTED == intent.getIntExtra(
                        BluetoothProfile.EXTRA_STATE, 0)) {
                    Utils.debug("ACTION_CONNECTION_STATE_CHANGED setbluetooth true");
                    VoipAndroidManager.getInstance_(context).setBluetooth(true);
                } else if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0) == BluetoothProfile.STATE_DISCONNECTED) {
                    Utils.debug("ACTION_CONNECTION_STATE_CHANGED setbluetooth false");
                    VoipAndroidManager.getInstance_(context).setBluetooth(false);
                }
            }
        }

        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only ACTION_UP is acted on, so each press gives one broadcast instead of one for key
        // down and one for key up.
        if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {

            Utils.debug("MediaButtonClick");

            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("me.torrenor.open_media_button_click"));
        }
    }


    /**
     * True only for the seven listed audio/video device classes; a null device or null class
     * yields false.
     */
    private boolean hasAudio(BluetoothDevice device) {
        boolean hasAudio = false;
        if (device != null && device.getBluetoothClass() != null) {

            switch (device.getBluetoothClass().getDeviceClass()) {
                case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                    hasAudio = true;
                    break;

                default:
                    break;
            }
        }
        return hasAudio;
    }

}
