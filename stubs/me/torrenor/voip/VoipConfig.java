// Stand-in for the settings of the outside me.torrenor.voip media engine (native underneath, not available):
// the values VoipAndroid starts with and then takes from the server's JSON config.
package me.torrenor.voip;

import android.os.Build;

public class VoipConfig {
    public int videoWidth = 640;
    public int videoHeight = 480;
    public int cpuLevel = 2;
    /** Quarter turns applied to front and back camera frames. */
    public int videoAngle = 1;
    public int videoAngleBack = 3;
    /** 0 selects the OpenSL audio device, anything else the Java one. */
    public int audioDevice = 1;
    public int hardwareSampleRate = 48000;
    public int audioRecordingPreset = 1;
    public int audioStreamType = 0;
    public String product = Build.MODEL;

    /** Samples in one 20 ms audio frame at the given rate. */
    public int getFrameSize(int sampleRate) {
        return sampleRate / 50;
    }
}
