// Stand-in for the MediaPlayer audio device of the outside me.torrenor.voip media engine (native underneath,
// not available): keeps the same play/record state as the Java stand-in, under its own device type.
package me.torrenor.voip;

public class VoipAudioDeviceMediaPlayer extends VoipAudioDeviceJava {
    @Override
    public VoipAudioIO.AUDIO_DEVICE_TYPE getDeviceType() {
        return VoipAudioIO.AUDIO_DEVICE_TYPE.MEDIA_PLAYER;
    }
}
