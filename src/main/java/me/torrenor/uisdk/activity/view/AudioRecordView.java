/*
 * Records a voice clip while the record button is held, streams the recorded data in blocks to an
 * upload manager, and hands the finished clip's length and path to a listener. A press goes to
 * processRecordStart, which moves the status from idle to starting and begins recording with a
 * callback object. That callback sets the status to recording, or stops at once if the button was
 * already released. A release goes to processRecordEnd, which stops the recording on a background
 * thread, as a cancel if released over the delete area. When recording ends, onRecordOver checks
 * the duration and the file before reporting. The status, durationMs and the touch-blocking
 * overlay are shared by all these steps, and the collaborators are only set once the view has been
 * inflated.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.FileSendManager;
import me.torrenor.mobilecg.actions.interfaces.IFileSendManager;
import me.torrenor.mobilecg.constant.RecorderStatus;
import me.torrenor.mobilecg.handler.AudioRecorder;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.interfaces.IAudioRecorder;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.listener.AudioRecordListener;
import me.torrenor.mobilecg.listener.OnAudioRecordedListener;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.ToastUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IToastUtils;
import me.torrenor.mobilecg.views.AudioRecordWaveView;
import me.torrenor.mobilecg.views.ProgressWheel;
import me.torrenor.uisdk.R;

public class AudioRecordView extends BaseAudioRecorderView {

    WindowManager windowManager;

    MainApp mainApp;
    /**
     * These collaborators stay null until afterViews runs, so no recording method may be called
     * before inflation.
     */
    IFileSendManager fileSendManager;
    IFileHandler fileHandler;
    ICamera cameraHandler;
    IToastUtils toastUtils;
    IAudioRecorder audioRecorder;
    private OnAudioRecordedListener onAudioRecordedListener;

    public AudioRecordView(Context context) {
        super(context);
        init_();
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Builds the view in code and calls onFinishInflate itself, so the layout is inflated and the
     * child views are bound before the instance is returned.
     */
    public static AudioRecordView build(Context context) {
        AudioRecordView instance = new AudioRecordView(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Makes inflation happen once, even though both build and the framework may call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    public static AudioRecordView build(Context context, AttributeSet attrs) {
        AudioRecordView instance = new AudioRecordView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_view_audio_record, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(View view) {
        // Binds the child views declared by the base class; the casts throw if a layout id points
        // at a view of another type.
        imgRecordUI = (TextView) view.findViewById(R.id.icon_audio_record_ui);
        imgRecord = view.findViewById(R.id.id_audio_record_bt);
        imgDeleteAudio = (TextView) view.findViewById(R.id.icon_audio_cancel);
        tvStartDeleteRecord = (TextView) view
                .findViewById(R.id.tv_start_delete_record);
        wheelProgress = (ProgressWheel) view.findViewById(R.id.whellprogress);
        recordWaveView = (AudioRecordWaveView) view.findViewById(R.id.record_waveview);

        afterViews();
    }

    @Override
    void afterViews() {
        // The singletons are set before super.afterViews, so anything it triggers already sees
        // them.
        mainApp = MainApp.getInstance();
        fileSendManager = FileSendManager.getInstance_(getContext());
        fileHandler = FileHandler.getInstance_(getContext());
        cameraHandler = CameraHandler.getInstance_(getContext());
        toastUtils = ToastUtils.getInstance_(getContext());
        audioRecorder = AudioRecorder.getInstance_(getContext());
        super.afterViews();
    }

    public void setOnAudioRecordedListener(OnAudioRecordedListener onAudioRecordedListener) {
        this.onAudioRecordedListener = onAudioRecordedListener;
    }

    private View emptyView;
    /**
     * Last reported recording time in milliseconds; zero marks a cancelled or empty recording, and
     * sendAudioMessage reads it when recording ends.
     */
    private int durationMs = 0;

    // 刚开始录音按钮按下时的动作
    @Override
    protected void processRecordStart() {
        // Only an idle recorder starts, so repeated presses while starting or recording are
        // ignored.
        if (!isStatus(RecorderStatus.idle)) {
            return;
        }
        Utils.debug("[AudioRecordView] processRecordStart");
        disableParentTouch();
        stopVideoAudioPlay(); // 停止正在播放的视频或语音

        // The overlay is made visible for the whole recording, and being clickable it absorbs taps
        // on the chat area.
        initEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }

        setRecorderStatus(RecorderStatus.starting);

        // Cache directory plus the current millisecond time plus ".audio", so a new name is used
        // for each recording.
        final String audioFileName = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AUDIO) + System.currentTimeMillis() + ".audio";
        audioRecorder.startRecord(audioFileName, new AudioRecordListener() {
            // isFileEnd 的块编号为1，其余块从2开始递增
            private int blockId = 2;

            @Override
            public void onRecordStart() {
                cameraHandler.addAudioListenser(AudioRecordView.this);
                showhideWheelProgressBar(true);
                // The button was released or cancelled while recording was still starting, so
                // recording is stopped as a cancel instead of entering the recording state.
                if (isStatus(RecorderStatus.stoping) || isStatus(RecorderStatus.canceling)) {
                    Utils.debug("startRecord : onRecordStart stopRecordDelay");
                    stopRecordDelay(true);
                } else {
                    setRecorderStatus(RecorderStatus.recording);
                }

                Utils.debug("startRecord : onRecordStart");
            }

            @Override
            public void onRecordProgress(int msRecord) {
                // Progress only counts in the recording state, so durationMs stays unchanged
                // during starting or stopping.
                if (recorderStatus == RecorderStatus.recording) {
                    durationMs = msRecord;
                    setRecordProgress(msRecord);
                }

                // A cancel marked during recording is carried out here: the status moves to
                // stopping, recording is stopped as a cancel, and the duration is zeroed so
                // nothing is sent.
                if (recorderStatus == RecorderStatus.canceling) {
                    Utils.debug("Audio: stopping in recording");
                    setRecorderStatus(RecorderStatus.stoping);
                    stopRecordDelay(true);
                    durationMs = 0;
                }
            }

            @Override
            public void onVolumeChanged(int valume) {
                changeMicViewByVolume(valume);
            }

            @Override
            public void onRecordOver() {
                Utils.debug("[AUDIOHELPER] startRecord : onRecordOver");
                showhideWheelProgressBar(false);
                cameraHandler.removeAudioListener(AudioRecordView.this);
                // Must run before durationMs is reset below, because sendAudioMessage decides on
                // that value.
                sendAudioMessage();
                setRecorderStatus(RecorderStatus.idle);
                enableParentTouch();
                restartVideoPlay();
                resetRecordViewAfterRecordOver();

                durationMs = 0;
            }

            @Override
            public void onRecordData(byte[] data, int len, boolean isFileEnd) {
                if (data != null) {
                    Utils.debugFormat("[AudioRecorderView] audioMsgData data: %d,isFileHeader:%s", len, isFileEnd ? "true" : "false");
                    // Data blocks are numbered 2, 3, 4 and so on in arrival order, while the block
                    // flagged as file end always gets number 1.
                    fileSendManager.uploadFileBlock(audioFileName, data,
                            len, isFileEnd, isFileEnd ? 1 : blockId++);
                }
            }

            @Override
            public void onRecordFail() {
                // On failure nothing is sent, and the view goes back to idle and lets the parent
                // take touches again.
                cameraHandler.removeAudioListener(AudioRecordView.this);
                setRecorderStatus(RecorderStatus.idle);
                showhideWheelProgressBar(false);
                enableParentTouch();
                restartVideoPlay();
                Utils.debug("startRecord : onRecordFail");
            }
        });
    }

    // 录音按钮松开时的动作(结束事件)
    @Override
    protected void processRecordEnd(float screenX, float screenY) {

        Utils.debug("[AudioRecordView] Audio: recorder status:" + recorderStatus);
        // The progress wheel and the overlay are hidden on every release, even when there is
        // nothing to stop.
        showhideWheelProgressBar(false);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // Idle or already stopping means there is no recording left to end.
        if (isStatus(RecorderStatus.idle) || isStatus(RecorderStatus.stoping)) {
            return;
        }
        if (isStatus(RecorderStatus.starting)) {
            // Stopping cannot happen before recording has begun, so the release is only marked
            // here and onRecordStart or onRecordProgress acts on it.
            setRecorderStatus(RecorderStatus.canceling);
        } else {
            // Sets stopping synchronously so that callbacks arriving before the background stop
            // runs see the new status; a release over the delete area zeroes the duration and
            // stops as a cancel.
            stopRecord();
            if (isShowDeleteTips(screenX, screenY)) {
                durationMs = 0;
                stopRecord(true);
            } else {
                stopRecord(false);
            }
        }
    }

    private void stopRecord() {
        // Only an active recording is moved to stopping; other states keep their value.
        if (recorderStatus == RecorderStatus.recording
                || recorderStatus == RecorderStatus.starting) {
            setRecorderStatus(RecorderStatus.stoping);
        }
    }

    @Override
    void processRecordTimeOut(final boolean idleVisable) {
        // The timeout is handed to the UI thread, because the handling changes views and status.
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                processRecordTimeOut_(idleVisable);
            }
        });
    }

    void processRecordTimeOut_(boolean idleVisable) {
        super.processRecordTimeOut(idleVisable);
        // After the base handling, a recording that is still active is stopped normally, so the
        // clip is kept and sent.
        if (!isStatus(RecorderStatus.idle) && !isStatus(RecorderStatus.stoping)) {
            stopRecord();
            stopRecord(false);
        }
    }

    void stopRecordDelay(boolean idleVisable) {
        audioRecorder.stopRecord(idleVisable);
        // Every cancel path in this view passes true, which also drops the upload blocks already
        // queued for the recording file.
        if (idleVisable) {
            fileSendManager.removeFileBlock(audioRecorder.getRecordingFile()); // 取消时移除该文件的上传块
        }
    }

    public void stopRecord(final boolean idleVisable) {
        // Stopping runs on a background calculation thread so the touch handler returns at once.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                stopRecord_(idleVisable);
            }
        }, BackgroundExecutor.ThreadType.CALCULATION);
    }

    public void stopRecord_(boolean idleVisable) {
        stopRecordDelay(idleVisable);
    }

    /**
     * Does nothing when no listener is set; the recorded file is then only left in the cache.
     */
    protected void sendAudioMessage(int durationMs, String audioPath) {
        if (onAudioRecordedListener != null) {
            onAudioRecordedListener.onAudioRecorded(durationMs, audioPath);
        }
    }

    private void sendAudioMessage() {
        // Under 500 ms counts as failed; otherwise the time is cut to whole seconds with a minimum
        // of one, e.g. 700 ms gives 0 raised to 1, and 2500 ms gives 2.
        if (durationMs < 500) {
            videoAudioRecorderView.showRecordAlertTips(getResources().getString(R.string.solrofen_tips_audio_record_failed));
        } else {
            int seconds = durationMs / 1000;
            seconds = seconds > 1 ? seconds : 1;
            String audioPath = audioRecorder.getRecordingFile();

            // 录制的文件不存在时，提示录音失败
            if (TextUtils.isEmpty(audioPath) || !new File(audioPath).exists()) {
                Utils.debug("[AudioRecordView] Record audio path is null");
                mainApp.toast(R.string.solrofen_tips_audio_record_failed_1);
            } else {
                playSendSound();
                sendAudioMessage(seconds, audioPath);
            }
        }
    }

    public boolean isAudioRecording() {
        return audioRecorder.isRecording();
    }

    private void initEmptyView() {
        // The overlay is created at most once and only when chatView is set; it is kept and reused
        // for later recordings.
        if (emptyView == null && chatView != null) {
            emptyView = new View(getContext());
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            // Fills the chat view above the view with id chat_send_editor.
            rp.addRule(RelativeLayout.ABOVE, R.id.chat_send_editor);
            chatView.addView(emptyView, rp);

            emptyView.setClickable(true);
        }
    }

    public void destroy() {
        // Removes the overlay from chatView and detaches the recorder's listener; call this when
        // the view is discarded.
        if (emptyView != null) {
            chatView.removeView(emptyView);
            emptyView = null;
        }
        audioRecorder.releaseAudioRecordListener();
    }

    @Override
    protected int getConfigColor() {
        return getResources().getColor(R.color.solrofen_G2);
    }

    @Override
    protected String getRecordButtonIcon() {
        return getResources().getString(R.string.solrofen_font_img_audio_record);
    }

    @Override
    protected int getRecordButtonBgRes() {
        return R.drawable.solrofen_audio_recorder_inner_circle;
    }

    @Override
    public ColorStateList getTabColor() {
        return getResources().getColorStateList(
                R.color.solrofen_selector_color_audio_recorder_bottom_text);
    }


}
