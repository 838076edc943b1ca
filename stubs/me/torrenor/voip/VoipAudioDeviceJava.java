// Stand-in for the Java (AudioTrack/AudioRecord) audio device of the outside me.torrenor.voip media engine
// (native underneath, not available): it moves no sound, it only keeps the play/record state.
package me.torrenor.voip;

public class VoipAudioDeviceJava extends VoipAudioDevice {
    @Override
    public VoipAudioIO.AUDIO_DEVICE_TYPE getDeviceType() {
        return VoipAudioIO.AUDIO_DEVICE_TYPE.JAVA;
    }

    @Override
    public void setLocalTestFile(boolean isLocalTest, String fileName) {
        isLocalFileTest = isLocalTest;
    }

    @Override
    public int doStartPlay(VoipAudioDeviceCallback callback) {
        isPlayerInit = true;
        isPlaying = true;
        return AUDIO_DEVICE_NO_ERROR;
    }

    @Override
    public int doStopPlay(boolean byAudioFocus) {
        isPlaying = false;
        return AUDIO_DEVICE_NO_ERROR;
    }

    @Override
    public int doStartRecord() {
        isRecorderInit = true;
        isRecording = true;
        return AUDIO_DEVICE_NO_ERROR;
    }

    @Override
    public int doStopRecord() {
        isRecording = false;
        return AUDIO_DEVICE_NO_ERROR;
    }
}
