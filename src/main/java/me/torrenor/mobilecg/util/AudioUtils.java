/*
 * Wraps the VoIP audio engine to record and play voice-message files, and keeps recording and
 * playback from running together by means of the isRecording and isPlaying flags. Recording first
 * stops any playback. A play request is ignored while recording; otherwise it stops the current
 * clip before starting the next. Engine notifications are moved onto the UI thread, where the end
 * of a clip sends a final progress of 1.0, a stop event and the caller's playStopped. getInstance_
 * creates the one shared instance, which holds the current status callback, progress callback and
 * playing pid.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.PlayProgressCallback;
import me.torrenor.mobilecg.util.interfaces.IAudioUtils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.voip.VoipAndroid;

public class AudioUtils implements IAudioUtils {

    private static AudioUtils instance_;

    /**
     * Status callback of the clip now playing. It is replaced on every doPlay, so stop events go
     * only to the latest caller.
     */
    private PlayStatusCallBack callback;

    Context context;
    IVoipAndroidManager voipManager;
    MainApp app;
    IFileHandler fileHandler;
    IEventSender eventSender;

    /**
     * Set in afterInjection. When it is false, getAudioFileDuration shows a toast and returns 0
     * instead of asking the engine.
     */
    private boolean initSuccessFlag = false;
    private boolean isRecording = false;
    private boolean isPlaying = false;
    /**
     * stopPlay does its cleanup only while this is false.
     */
    private boolean isStopping = false;
    /**
     * Pid of the message now playing. It is reset to 0 by stopPlay, and isSameAudio compares
     * against it.
     */
    private int audioMsgPid;

    private AudioUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AudioUtils getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    public static synchronized AudioUtils newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AudioUtils(context.getApplicationContext());
            instance_.afterInjection();
        }
        return instance_;
    }

    public void afterInjection() {
        initSuccessFlag = true;
        app = MainApp.getInstance();
        voipManager = VoipAndroidManager.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
        eventSender = EventSender.getInstance_();
    }

    /**
     * The toast must run on the UI thread, so it is posted through UiThreadExecutor.
     */
    void showFailedTip() {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                showFailedTip_();
            }
        });
    }

    void showFailedTip_() {
        app.toast(R.string.solrofen_tips_audiorecorder_init_failed);
    }

    @Override
    public void startRecord(final String fileName, final StartRecordCallback callback) {
        // Playback must end before recording starts. Recording is started from stopPlay's success
        // callback, which runs only when stopPlay actually stops a clip.
        if (isPlaying) {
            stopPlay(new StopPlaySuccessCallback() {
                @Override
                public void onSuccess() {
                    startRecordP(fileName, callback);
                }
            });
        } else {
            startRecordP(fileName, callback);
        }
    }

    private void startRecordP(String fileName, final StartRecordCallback callback) {
        Utils.debug("Audio: StartRecord start. isRecording:" + isRecording);
        // A second start request while a recording is in progress is ignored.
        if (!isRecording) {
            isRecording = true;
            voipManager.recordAudioMessage(fileName, new VoipAndroid.AudioMsgRecorderCallback() {
                @Override
                public void audioMsgRecorderNotify(int reVal) {
                    // -4: recording reached its maximum length
                    if (reVal == -4) {
                        if (callback != null) {
                            callback.onRecordEnd();
                        }
                        Utils.debug("Audio: Record overlong.");
                    } else if (reVal < 0 && reVal != -4) {
                        isRecording = false;
                        if (callback != null) {
                            callback.onFail();
                        }
                        Utils.debug("Audio: StartRecord fail.");
                    } else {
                        isRecording = true;
                        if (callback != null) {
                            callback.onStartSuccess();
                        }
                        Utils.debug("Audio: StartRecord succ.");
                    }
                }

                @Override
                public void audioMsgData(byte[] audiodata, int size, boolean isBegin) {
                    // Raw audio chunks from the engine are passed straight on, together with the
                    // engine's isBegin flag.
                    callback.onRecordData(audiodata, size, isBegin);
                }

            });
        }
    }

    @Override
    public void finishRecord() {
        Utils.debug("Audio: FinishRecord start. isRecording:" + isRecording);
        // The engine is told to stop only while a recording is marked active.
        if (isRecording) {
            voipManager.stopRecordingAudioMessage();
            isRecording = false;
        }
    }

    @Override
    public long getAudioFileDuration(String sourceFilePath) {
        if (!initSuccessFlag) {
            showFailedTip();
            return 0;
        }

        return voipManager.getAudioMessageDuration(sourceFilePath);
    }

    @Override
    public void play(final String filePath, final int pid, final PlayStatusCallBack playStatusCallBack) {
        // Play requests made during recording are dropped, and no callback is called.
        if (!isRecording) {
            if (isPlaying) {
                stopPlay(new StopPlaySuccessCallback() {
                    @Override
                    public void onSuccess() {
                        doPlay(filePath, pid, playStatusCallBack);
                    }
                });
            } else {
                doPlay(filePath, pid, playStatusCallBack);
            }
        }
    }

    private void doPlay(String filePath, int pid, PlayStatusCallBack playStatusCallBack) {
        // The callback, flag and pid are set before the engine starts, so stop handling and
        // isSameAudio already refer to this clip.
        callback = playStatusCallBack;
        isPlaying = true;
        audioMsgPid = pid;
        Utils.debug("AudioTest doPlay: " + filePath);
        voipManager.startPlayingAudioMessage(filePath, new VoipAndroid.AudioMsgPlayerCallback() {
            @Override
            public void audioMsgPlayerNotify(int reVal) {
                processAudioFinish(reVal);
            }
        });
        // playStarted is called right after the start request, without waiting for a result from
        // the engine.
        playStatusCallBack.playStarted();
    }

    void processAudioFinish(final int reVal) {
        // Engine notifications are handled on the UI thread, posted through UiThreadExecutor.
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                processAudioFinish_(reVal);
            }
        });
    }

    void processAudioFinish_(int reVal) {
        Utils.debug("AudioTest audioMsgPlayerNotify: " + reVal);
        isPlaying = false;
        // Only code 0 counts as complete playback and is reported as progress 1.0 for the current
        // pid. Other codes stop without a final progress report. The 1.0 report makes
        // AudioMessagePlayUtils call stopPlay, which then finds isPlaying already false.
        if (reVal == 0) {
            progressCallback.onProgress(1.0, audioMsgPid);
        }
        eventSender.sendAudioPlayStop();
        callback.playStopped();
        // Detaches the engine's player listener once the clip is over.
        voipManager.updateAudioMessageListener(null);
    }

    @Override
    public void stopPlay(StopPlaySuccessCallback stopPlaySuccessCallback) {
        Utils.debug("AudioHandler stopPlay isPlaying " + isPlaying + " isStopping: " + isStopping);

        // The engine stop is always requested, even when idle. The cleanup and the success
        // callback run only while a clip is playing and no stop is under way, so an idle caller
        // never gets onSuccess.
        voipManager.stopPlayingAudioMessage(false);

        if (isPlaying && !isStopping) {
            eventSender.sendAudioPlayStop();
            if (callback != null) {
                callback.playStopped();
            }
            voipManager.updateAudioMessageListener(null);
            isPlaying = false;
            audioMsgPid = 0;
            if (stopPlaySuccessCallback != null) {
                stopPlaySuccessCallback.onSuccess();
            }
        }
    }

    @Override
    public boolean isSameAudio(int pid) {
        // Negative pids never match. After stopPlay the stored pid is 0, so isSameAudio(0) returns
        // true while idle.
        return (pid >= 0) && (pid == audioMsgPid);
    }

    /**
     * Single progress listener. In this class only processAudioFinish_ calls it, with a value of
     * 1.0.
     */
    public PlayProgressCallback progressCallback = null;

    @Override
    public void setPlayProgressCallback(PlayProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public static interface StartRecordCallback {
        void onStartSuccess();

        void onRecordEnd();

        void onRecordData(byte[] audioData, int size, boolean begin);

        void onFail();
    }

    public static interface StartPlayCallback {
        void startPlay();
    }

    public static interface PlayStatusCallBack {
        void playStopped();

        void playStarted();
    }

    public static interface StopPlaySuccessCallback {
        void onSuccess();
    }

}
