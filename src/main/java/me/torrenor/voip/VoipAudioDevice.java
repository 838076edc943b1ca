/*
 * Keeps a single static audio device, choosing an OpenSL, Java or media-player subclass from the
 * audio use (call, voice or video message, ringtone, received-message sound, music) and the
 * config. It loads that device with routing numbers, sample rates and frame sizes. getInstance
 * must be called first; when the use or device type changes, it stops recording and playback on
 * the old object and builds a new one. Callers then drive startPlay, stopPlay, startRecord and
 * stopRecord, which wrap the subclass hooks, and pause and resume, which share volatile flags
 * recording what was running. In every routing helper Bluetooth is checked before earpiece.
 */
package me.torrenor.voip;

/***************************************************************************
        Class for Voip AudioDevice
****************************************************************************/
public abstract class VoipAudioDevice {
    private static final int SAMPLE_RATE = 48000;
    private static final int FRAME_SIZE = 960;

    private static final int HD_SAMPLE_RATE = 48000;
    private static final int HD_FRAME_SIZE = 960;

    // error codes
    public static final int AUDIO_DEVICE_NO_ERROR = 0;

    /**
     * The single shared device; getInstance replaces it whenever the requested use or the
     * resulting device type differs from the current one.
     */
    private static VoipAudioDevice instance = null;

    public interface VoipAudioDeviceCallback {
        void onPlayFinished();
    }
    /**
     * getInstance compares this against the freshly computed type to decide whether the shared
     * object can be reused.
     */
    public abstract VoipAudioIO.AUDIO_DEVICE_TYPE getDeviceType();
    // Initialization functions
    public abstract void setLocalTestFile(boolean isLocalTest, String fileName);
    /**
     * Subclass hooks doing the real work; the public wrappers add logging and flag resets, while
     * pause and resume call them directly.
     */
    public abstract int doStartPlay(VoipAudioDeviceCallback callback);
    public abstract int doStopPlay(boolean byAudioFocus);
    public abstract int doStartRecord();
    public abstract int doStopRecord();

    /**
     * Static, and read by getStreamType for its product check, unlike the other helpers, which use
     * the voipConfig argument.
     */
    protected static VoipConfig config;
    // State variables
    protected VoipAudioIO.AUDIO_IO_TYPE audioIoType = VoipAudioIO.AUDIO_IO_TYPE.NONE;
    protected boolean isEarpiece = false;
    protected boolean isBluetooth = false;
    /**
     * Volatile so a change made on one thread is seen by others; pause reads isPlaying and
     * isRecording to remember what to restart.
     */
    protected volatile boolean isPlayerInit = false;
    protected volatile boolean isRecorderInit = false;
    protected volatile boolean isPlaying = false;
    protected volatile boolean isRecording = false;
    protected volatile boolean isPause = false;
    protected volatile boolean isResumePlaying = false;
    protected volatile boolean isResumeRecording = false;

    // Recorder infos
    protected int recorderAudioSource;
    protected int recorderSampleRateInHz;
    protected int recorderFrameSize;

    // Player infos
    protected int playerStreamType;
    protected int playerSampleRateInHz;
    protected int playerFrameSize;

    // callback
    protected VoipAndroid.AudioCallback audioCallback = null;
    // local file
    protected boolean isLocalFileTest = false;
    // detect zero
    protected boolean ifNeedDetectZero=false;

    /**
     * Returns the shared device for the given use, creating or replacing it as needed. Every call
     * overwrites its routing, rates and flags, even when the object is reused.
     */
    public static synchronized VoipAudioDevice getInstance(VoipAudioIO.AUDIO_IO_TYPE audioIOType, VoipConfig voipConfig,
                                                           boolean isEarpiece, boolean isBluetooth) {
        // 获取计算设备类型
        VoipAudioIO.AUDIO_DEVICE_TYPE audioDeviceType = VoipAudioIO.AUDIO_DEVICE_TYPE.NONE;
        // VOIP uses OpenSL only when voipConfig.audioDevice is 0, and the Java device for any
        // other value. Voice and video messages always use the Java device; ringtone,
        // received-message sound and music use the media player.
        if (audioIOType == VoipAudioIO.AUDIO_IO_TYPE.VOIP) {
            if (voipConfig.audioDevice == 0) {
                audioDeviceType = VoipAudioIO.AUDIO_DEVICE_TYPE.OPENSL;
            } else {
                audioDeviceType = VoipAudioIO.AUDIO_DEVICE_TYPE.JAVA;
            }
        } else if (audioIOType == VoipAudioIO.AUDIO_IO_TYPE.AUDIO_MESSAGE
                || audioIOType == VoipAudioIO.AUDIO_IO_TYPE.VIDEO_MESSAGE) {
            audioDeviceType = VoipAudioIO.AUDIO_DEVICE_TYPE.JAVA;
        } else if(audioIOType == VoipAudioIO.AUDIO_IO_TYPE.RINGTONE
                || audioIOType == VoipAudioIO.AUDIO_IO_TYPE.MESSAGERECV
                || audioIOType == VoipAudioIO.AUDIO_IO_TYPE.PLAYMUSIC){
            // MediaPlayer
            audioDeviceType = VoipAudioIO.AUDIO_DEVICE_TYPE.MEDIA_PLAYER;
        }
        // 不相同, 直接释放掉资源
        if (instance != null && (instance.audioIoType != audioIOType
                || instance.getDeviceType() != audioDeviceType)) {
            instance.stopRecord();
            instance.stopPlay(false);
            instance = null;
            VoipLog.d("[VoipAudioDevice][getInstance] release instance");
        }
        if (instance == null) {
            if (audioDeviceType == VoipAudioIO.AUDIO_DEVICE_TYPE.JAVA) {
                instance = new VoipAudioDeviceJava();
            } else if (audioDeviceType == VoipAudioIO.AUDIO_DEVICE_TYPE.OPENSL) {
                instance = new VoipAudioDeviceOpenSL();
            } else if(audioDeviceType == VoipAudioIO.AUDIO_DEVICE_TYPE.MEDIA_PLAYER){
                instance = new VoipAudioDeviceMediaPlayer();
            }
        }
        // 初始化
        instance.recorderAudioSource = getRecorderAudioSource(audioDeviceType, audioIOType, voipConfig, isEarpiece, isBluetooth);
        instance.playerStreamType = getPlayerStreamType(audioDeviceType, audioIOType, voipConfig, isEarpiece, isBluetooth);

        // Recorder and player both run at the hardware sample rate, with the frame size derived
        // from that rate by voipConfig.getFrameSize.
        if (audioIOType == VoipAudioIO.AUDIO_IO_TYPE.AUDIO_MESSAGE
                || audioIOType == VoipAudioIO.AUDIO_IO_TYPE.VIDEO_MESSAGE) {
            instance.recorderSampleRateInHz = voipConfig.hardwareSampleRate;
            instance.recorderFrameSize = voipConfig.getFrameSize(voipConfig.hardwareSampleRate);
            instance.playerSampleRateInHz = voipConfig.hardwareSampleRate;
            instance.playerFrameSize = voipConfig.getFrameSize(voipConfig.hardwareSampleRate);

        } else {
            instance.recorderSampleRateInHz = voipConfig.hardwareSampleRate;
            instance.recorderFrameSize = voipConfig.getFrameSize(voipConfig.hardwareSampleRate);
            instance.playerSampleRateInHz = voipConfig.hardwareSampleRate;
            instance.playerFrameSize = voipConfig.getFrameSize(voipConfig.hardwareSampleRate);
        }
        instance.audioIoType = audioIOType;
        instance.isEarpiece = isEarpiece;
        instance.isBluetooth = isBluetooth;
        // This flag is only set, never cleared here. That holds because a reused object always has
        // the same device type, and new objects start with the flag false.
        if(audioDeviceType== VoipAudioIO.AUDIO_DEVICE_TYPE.OPENSL){
            instance.ifNeedDetectZero=true;
        }

        VoipLog.d("[VoipAudioDevice] [getInstance] " + instance.toString());
        return instance;
    }

    public void setAudioCallback(VoipAndroid.AudioCallback callback) {
        audioCallback = callback;
    }

    /**
     * Reads the static shared object rather than this one, so the answer follows the most recent
     * getInstance call.
     */
    public VoipAudioIO.AUDIO_IO_TYPE getAudioIoType() {
        return instance.audioIoType;
    }

    public int startPlay(VoipAudioDeviceCallback callback) {
        VoipLog.d("[VoipAudioDevice][startPlay] start");
        int errCode = doStartPlay(callback);
        VoipLog.d("[VoipAudioDevice][startPlay] finished");
        return errCode;
    }

    /**
     * Clearing isPause and isResumePlaying means a later resume does nothing, recording included,
     * because resume checks isPause first.
     */
    public int stopPlay(boolean byAudioFocus) {
        VoipLog.d("[VoipAudioDevice][stopPlay] start");
        int errCode = doStopPlay(byAudioFocus);
        isResumePlaying = false;
        isPause = false;
        VoipLog.d("[VoipAudioDevice][stopPlay] finished");
        return errCode;
    }
    public int startRecord() {
        VoipLog.d("[VoipAudioDevice][startRecord] start");
        int errCode = doStartRecord();
        VoipLog.d("[VoipAudioDevice][startRecord] finished");
        return errCode;
    }

    /**
     * Same reset as stopPlay: after this, resume restarts neither playback nor recording.
     */
    public int stopRecord() {
        VoipLog.d("[VoipAudioDevice][stopRecord] start");
        int errCode = doStopRecord();
        isResumeRecording = false;
        isPause = false;
        VoipLog.d("[VoipAudioDevice][stopRecord] finished");
        return errCode;
    }

    public int getPlayerStreamType() {
        return playerStreamType;
    }

    /**
     * The snapshot of isPlaying and isRecording is taken before the stop hooks run, so it records
     * the state at pause time. A second pause while paused is ignored and keeps the first
     * snapshot.
     */
    public void pause(boolean byAudioFocus) {
        if (!isPause) {
            VoipLog.d("[VoipAudioDevice][pause] start");
            isResumePlaying = isPlaying;
            isResumeRecording = isRecording;
            // 停掉录音 和 播放, 获取当前的状态(录音 播放)
            doStopRecord();
            // Playback is stopped after recording, and the results of both hooks are discarded.
            doStopPlay(byAudioFocus);
            isPause = true;
            VoipLog.d("[VoipAudioDevice][pause] finished");
        } else {
            VoipLog.w("[VoipAudioDevice][pause] is paused");
        }
    }

    /**
     * Restarts only what was running when pause ran, playback first, then clears all resume state;
     * calling it when not paused only logs a warning.
     */
    public void resume(VoipAudioDeviceCallback callback) {
        if (isPause) {
            VoipLog.d("[VoipAudioDevice][resume] start");
            if (isResumePlaying) {
                doStartPlay(callback);
            }
            if (isResumeRecording) {
                doStartRecord();
            }
            isResumePlaying = false;
            isResumeRecording = false;
            isPause = false;
            VoipLog.d("[VoipAudioDevice][resume] finished");
        } else {
            VoipLog.w("[VoipAudioDevice][resume] is resumed");
        }
    }


    /**
     * Bluetooth is tested before earpiece, so with both true the preset stays 1. For example,
     * isEarpiece true on any product other than the special-cased one gives 4.
     */
    private static int getOpenSLRecordingPreset(VoipAudioIO.AUDIO_IO_TYPE ioType, VoipConfig config,
                                                boolean isEarpiece, boolean isBluetooth) {
        // 听筒模式: MI 2S采用VOICE_RECOGNITION(3), 其他设备采用VOICE_COMMUNICATION(4)
        int audioRecordingPreset = 1;
        if (isBluetooth) {
            // 蓝牙模式保持GENERIC(1)
            if (ioType == VoipAudioIO.AUDIO_IO_TYPE.VOIP) {
            }
        } else if (isEarpiece) {
            if (config.product.equals("MI 2S")){
                // VOICE_RECOGNITION
                audioRecordingPreset = 3;
            } else {
                // VOICE_COMMUNICATION
                audioRecordingPreset = 4;
            }
        } else {
            audioRecordingPreset = config.audioRecordingPreset;
        }
        return audioRecordingPreset;
    }

    /**
     * Same precedence as the recording preset: Bluetooth gives 3 for every use, earpiece gives 0,
     * and otherwise the configured stream type passes through unchanged.
     */
    private static int getOpenSLPlayingStreamType(VoipAudioIO.AUDIO_IO_TYPE ioType, int streamType, boolean isEarpiece, boolean isBluetooth) {
        int audioStreamType = 3;
        if (isBluetooth) {
            if (ioType == VoipAudioIO.AUDIO_IO_TYPE.VOIP) {
                audioStreamType = 3;
            } else {
                audioStreamType = 3;
            }
        } else if (isEarpiece) {
            audioStreamType = 0;
        } else {
            audioStreamType = streamType;
        }
        return audioStreamType;
    }

    /**
     * Picks the Java recorder's audio source: Bluetooth gives 7 for VOIP and 0 otherwise, earpiece
     * gives 7, and otherwise the passed value is returned.
     */
    private static int getAudioSource(VoipAudioIO.AUDIO_IO_TYPE ioType, int audioSource, boolean isEarpiece, boolean isBluetooth) {
        int audioStreamType = 1;
        if (isBluetooth) {
            if (ioType == VoipAudioIO.AUDIO_IO_TYPE.VOIP) {
                audioStreamType = 7;
            } else {
                audioStreamType = 0;
            }
        } else if (isEarpiece) {
            audioStreamType = 7;
        } else {
            audioStreamType = audioSource;
        }
        return audioStreamType;
    }

    /**
     * Checks, in order, ringtone, Bluetooth, earpiece, then message or music use, so the first
     * match wins. For example, PLAYMUSIC with isEarpiece true returns 0, not 3, and a ringtone
     * returns 2 or 3 depending only on config.product.
     */
    private static int getStreamType(VoipAudioIO.AUDIO_IO_TYPE ioType, int streamType, boolean isEarpiece, boolean isBluetooth) {
        int audioStreamType = 1;
        if (ioType == VoipAudioIO.AUDIO_IO_TYPE.RINGTONE) {
            if (config.product.equals("MI 5")){
                audioStreamType = 2;
            } else {
                audioStreamType = 3;
            }
        } else if (isBluetooth) {
            if (ioType == VoipAudioIO.AUDIO_IO_TYPE.VOIP) {
                audioStreamType = 0;
            } else {
                audioStreamType = 3;
            }
        } else if (isEarpiece) {
            audioStreamType = 0;
        }  else if (ioType == VoipAudioIO.AUDIO_IO_TYPE.AUDIO_MESSAGE
                || ioType == VoipAudioIO.AUDIO_IO_TYPE.VIDEO_MESSAGE
                || ioType == VoipAudioIO.AUDIO_IO_TYPE.MESSAGERECV
                || ioType == VoipAudioIO.AUDIO_IO_TYPE.PLAYMUSIC) {
            audioStreamType = 3;
        }
        else {
            audioStreamType = streamType;
        }
        return audioStreamType;
    }

    // recording preset or audio source, depending on the device type
    private static int getRecorderAudioSource(VoipAudioIO.AUDIO_DEVICE_TYPE deviceType, VoipAudioIO.AUDIO_IO_TYPE ioType,
                                              VoipConfig voipConfig, boolean isEarpiece, boolean isBluetooth) {
        // Non-VOIP uses and the media-player device keep 0; for the Java device,
        // voipConfig.audioRecordingPreset is passed as the fallback source.
        int recorderAudioSource = 0;
        if (ioType == VoipAudioIO.AUDIO_IO_TYPE.VOIP) {
            if (deviceType == VoipAudioIO.AUDIO_DEVICE_TYPE.JAVA) {
                // audiosource
                recorderAudioSource = getAudioSource(ioType, voipConfig.audioRecordingPreset, isEarpiece, isBluetooth);
            } else if (deviceType == VoipAudioIO.AUDIO_DEVICE_TYPE.OPENSL) {
                // recording preset
                recorderAudioSource = getOpenSLRecordingPreset(ioType, voipConfig, isEarpiece, isBluetooth);
            }
        }
        return recorderAudioSource;
    }

    private static int getPlayerStreamType(VoipAudioIO.AUDIO_DEVICE_TYPE deviceType, VoipAudioIO.AUDIO_IO_TYPE ioType,
                                           VoipConfig voipConfig, boolean isEarpiece, boolean isBluetooth) {
        // OpenSL gets its own mapping; the Java device, the media player and NONE all share
        // getStreamType.
        int playerStreamType = 0;
        if (deviceType == VoipAudioIO.AUDIO_DEVICE_TYPE.OPENSL) {
            playerStreamType =  getOpenSLPlayingStreamType(ioType, voipConfig.audioStreamType, isEarpiece, isBluetooth);
        } else {
            playerStreamType =  getStreamType(ioType, voipConfig.audioStreamType, isEarpiece, isBluetooth);
        }
        return playerStreamType;
    }

    /**
     * getInstance logs this after every setup; it calls the abstract getDeviceType, so the output
     * reflects the subclass.
     */
    @Override
    public String toString() {
        return "VoipAudioDevice{"
                + "audioDeviceType=" + getDeviceType()
                + ", audioIoType=" + audioIoType
                + ", isEarpiece=" + isEarpiece
                + ", isBluetooth=" + isBluetooth
                + ", isPlayerInit=" + isPlayerInit
                + ", isRecorderInit=" + isRecorderInit
                + ", isPlaying=" + isPlaying
                + ", isRecording=" + isRecording
                + ", recorderAudioSource=" + recorderAudioSource
                + ", recorderSampleRateInHz=" + recorderSampleRateInHz
                + ", recorderFrameSize=" + recorderFrameSize
                + ", playerStreamType=" + playerStreamType
                + ", playerSampleRateInHz=" + playerSampleRateInHz
                + ", playerFrameSize=" + playerFrameSize
                + "}";
    }
}
