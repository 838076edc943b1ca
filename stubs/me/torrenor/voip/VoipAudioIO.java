// Stand-in for the audio I/O kinds of the outside me.torrenor.voip media engine (native underneath, not
// available): what the audio is used for, and which device plays and records it.
package me.torrenor.voip;

public class VoipAudioIO {
    public enum AUDIO_IO_TYPE { NONE, VOIP, AUDIO_MESSAGE, VIDEO_MESSAGE, RINGTONE, MESSAGERECV, PLAYMUSIC }

    public enum AUDIO_DEVICE_TYPE { NONE, JAVA, OPENSL, MEDIA_PLAYER }
}
