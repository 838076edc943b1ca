/*
 * Records a voice clip to a file through AudioUtils and reports its life cycle to one
 * AudioRecordListener. startRecord registers with the camera handler for audio notifications and
 * starts the recorder; the recorder's callbacks then mark the start, stream data and call
 * stopRecord at the end, while a timer thread reports elapsed time. isRecording and isStarted
 * together track three states: idle, waiting for the recorder to start, and recording. Most state
 * changes happen under the instance lock, and one shared instance is built from the application
 * context.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;

import java.io.File;

import me.torrenor.mobilecg.handler.interfaces.IAudioRecorder;
import me.torrenor.mobilecg.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.listener.AudioRecordListener;
import me.torrenor.mobilecg.util.AudioUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAudioUtils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;

/**
 * 音频录制类
 */
public class AudioRecorder implements IAudioRecorder, IAudioWindCallback {

    public final static String AUDIO_FILE_SUFFIX = ".audio";

    /**
     * 录音监听者
     */
    private AudioRecordListener listener;

    private boolean isRecording = false;
    private boolean isStarted = false;
    private long msRecordStart = 0;
    private String recordFile;
    private int audioDuration = 0;
    private int audioDurationMS = 0;
    private Thread timerThread = null;

    ICamera cameraHandler;
    IFileHandler fileHandler;
    IAudioUtils audioUtils;

    Context context;

    private static AudioRecorder instance_;

    /**
     * The null check runs without the lock; newInstance_ repeats it under synchronization, so
     * concurrent first calls still create one instance.
     */
    public static AudioRecorder getInstance_(Context context) {
        if (instance_ == null)
            return newInstance_(context);
        else
            return instance_;
    }

    public static synchronized AudioRecorder newInstance_(Context context) {

        if (instance_ == null) {
            instance_ = new AudioRecorder(context.getApplicationContext());
            instance_.init();
        }

        return instance_;
    }

    private AudioRecorder(Context context) {
        this.context = context.getApplicationContext();

    }

    void init() {
        fileHandler = FileHandler.getInstance_(context);
        cameraHandler = CameraHandler.getInstance_(context);
        audioUtils = AudioUtils.getInstance_(context);
    }

    /**
     * 开始录音
     */
    public synchronized void startRecord(final String audioFileName,
                                         final AudioRecordListener listener) {
        // A second start while recording is refused, and the refusal goes to the newly passed
        // listener, not to the one already recording.
        if (isRecording) {
            Utils.debug("AudioRecorder: recording, exit");
            listener.onRecordFail();
            return;
        }

        this.listener = listener;
        recordFile = audioFileName;
        isRecording = true;
        // isStarted stays false until the recorder reports success, so a stop before then releases
        // the recorder without reporting a finished file.
        isStarted = false;
        // Registering here lets audioNotification abort the recording; the fail and stop paths
        // remove the registration again.
        cameraHandler.addAudioListenser(this);

        audioUtils.startRecord(recordFile, new AudioUtils.StartRecordCallback() {

            @Override
            public void onStartSuccess() {
                recordStartSuccess();
            }

            @Override
            public void onFail() {
                recordStartFail();
            }

            @Override
            public void onRecordData(final byte[] data, final int len,
                                     final boolean hasFileHeader) {

                listener.onRecordData(data, len, hasFileHeader);

            }

            @Override
            public void onRecordEnd() {
                // The recorder ending on its own is handled as a normal, non-cancelled stop.
                AudioRecorder.this.stopRecord(false);
            }
        });

    }

    public synchronized void releaseAudioRecordListener() {
        this.listener = null;
    }

    private void recordStartFail() {
        synchronized (AudioRecorder.this) {
            audioUtils.finishRecord();
            if (listener != null) {
                listener.onRecordFail();
            }
            cameraHandler.removeAudioListener(AudioRecorder.this);
            isRecording = false;
            isStarted = false;
        }
    }

    private void recordStartSuccess() {
        synchronized (AudioRecorder.this) {
            // If stopRecord ran before the recorder reported success, the late success only
            // finishes the recorder; no timer or start notification follows.
            if (!isRecording) {
                audioUtils.finishRecord();
                return;
            }
            isStarted = true;
            // msRecordStart is the zero point for the progress timer and for getAudioRecordedMs.
            msRecordStart = System.currentTimeMillis();
            startTimer();
            if (listener != null && isRecording) {
                listener.onRecordStart();
            }
        }
    }

    private void startTimer() {
        timerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Polls every 10 ms until isRecording turns false and reports elapsed
                // milliseconds; for example, 1.5 s after start it reports about 1500. The loop
                // reads the flag without the lock.
                while (isRecording) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onRecordProgress((int) (System
                                .currentTimeMillis() - msRecordStart));
                    }

                }
                Utils.debug("AudioRecorder: progress timer stop");
            }
        });
        timerThread.start();
    }

    /**
     * 停止录音
     */
    public synchronized void stopRecord(boolean cancel) {
        Utils.debug("AudioRecorder: stop ,cancel:" + cancel);
        // No file or listener notification yet exists before start success, so only the recorder
        // and the audio listener are released.
        if (!isStarted) {
            isRecording = false;
            audioUtils.finishRecord();
            cameraHandler.removeAudioListener(AudioRecorder.this);
            return;
        }
        // Once started, a stop also computes the file's duration and tells the listener whether
        // the take was kept or cancelled.
        isRecording = false;
        audioUtils.finishRecord();
        cameraHandler.removeAudioListener(AudioRecorder.this);
        delayOver(cancel);

    }

    private void delayOver(boolean cancel) {
        // The duration is read before a cancel deletes the file; then the listener gets
        // onRecordFail for a cancel and onRecordOver otherwise.
        onFinishRecord(recordFile);
        if (cancel) {
            new File(recordFile).delete();
            if (listener != null) {
                listener.onRecordFail();
            }
        } else {
            if (listener != null) {
                listener.onRecordOver();
            }
        }
    }

    @Override
    public String getRecordingFile() {
        return recordFile;
    }

    private void onFinishRecord(final String recordFile) {
        isRecording = false;
        this.recordFile = recordFile;
        isStarted = false;
        // Both values come from the file's duration in milliseconds: 2750 ms gives audioDuration 2
        // (whole seconds, truncated) and audioDurationMS 2750.
        audioDuration = (int) (audioUtils.getAudioFileDuration(recordFile) / 1000f);
        audioDurationMS = (int) audioUtils.getAudioFileDuration(recordFile);
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    @Override
    public int getAudioDurationMs() {
        return audioDurationMS;
    }

    @Override
    public int getAudioRecordedMs() {
        // Elapsed time since the last successful start; it keeps growing after a stop, because
        // msRecordStart is not reset.
        return (int) (System.currentTimeMillis() - msRecordStart);
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public void audioIsWind(boolean isWind) {

    }

    @Override
    public void audioDB(int dB) {

    }

    @Override
    public void audioNotification(int event) {
        // error codes that abort the recording
        if (event == -4 || event == -2) {
            // Handled like a failed start, so the listener receives onRecordFail and the recorder
            // returns to idle.
            recordStartFail();
        }

    }

}
