/*
 * Runs a hold-to-record video message as a small state machine: a press calls startRecord, which
 * sets the status to starting, and the engine's callback code 0 moves it to recording and starts
 * progressTask. A release, a cancel, a hidden preview, a detach or the timer ends it through
 * stopRecord, cancelRecord or finishRecording. All of these meet in releaseRecorder, which stops
 * the engine, clears videoPath and returns the view to idle. videoPath doubles as a token, so a
 * callback that arrives after release is ignored. The views must be bound (via inflation or build)
 * before any other method runs, and recording only starts while showPreviewView(true, ...) is in
 * effect.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobilecg.model.ShortVideoType;
import me.torrenor.mobilecg.activity.view.RecordVideoView;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.constant.RecorderStatus;
import me.torrenor.mobilecg.handler.AudioHandler;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IAudioHandler;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.OnVideoRecorderListener;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.views.ProgressWheel;
import me.torrenor.uisdk.R;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

/**
 * The video tab of the recorder panel: the camera preview with a hold-to-record button. The
 * video message is recorded by the voip engine (VoipAndroidManager) into the video cache while
 * the button is held; letting go on the button sends it, letting go elsewhere drops it. A sent
 * recording gets a JPEG of the preview as its thumbnail and goes to the OnVideoRecorderListener.
 */
public class VideoRecorderView extends RelativeLayout {

    /**
     * Longest video message; the recording ends by itself at this length.
     */
    static final int MAX_RECORD_SECONDS = 10;
    /**
     * 10 × 1000 = 10,000 ms, used both as the progress wheel's full scale and as the local cut-off
     * in progressTask.
     */
    static final int MAX_RECORD_MS = MAX_RECORD_SECONDS * 1000;
    /**
     * Shorter recordings are dropped with a tip.
     */
    static final int MIN_RECORD_MS = 1000;
    /**
     * Refresh period for the wheel and the seconds label, which gives about 100 ticks over a full
     * 10-second recording.
     */
    private static final long PROGRESS_PERIOD_MS = 100;

    RecordVideoView previewView;
    TextView btnRecord;
    ProgressWheel progressWheel;
    TextView tvRecordTime;
    TextView tvRecordTips;
    TextView btnSwitchCamera;

    IVoipAndroidManager voipAndroidManager;
    ICamera cameraHandler;
    IFileHandler fileHandler;
    IImageUtils imageUtils;
    IConfig config;
    IAudioHandler audioHandler;
    ISystemStatus systemStatus;

    private OnVideoRecorderListener onVideoRecorderListener;
    private VideoAudioRecorderView videoAudioRecorderView;

    /**
     * idle means nothing is recorded. starting means the engine was asked but has not reported
     * code 0. recording means it has confirmed and the timer runs. isRecording is true in both
     * non-idle states.
     */
    private RecorderStatus recorderStatus = RecorderStatus.idle;
    /**
     * Gates startRecord, which fails with a tip when this is false. Hiding only stops the camera
     * when this was true.
     */
    private boolean showingPreview = false;
    /**
     * Read by startCamera and switchCamera. Its negation is reported to the listener as the
     * back-camera flag.
     */
    private boolean frontCamera = true;
    /**
     * Cached so that updateTipsText runs only when the finger crosses the button's edge, not on
     * every move event.
     */
    private boolean overCancelArea = false;
    /**
     * File of the recording under way; null when none. Engine callbacks for any other file are
     * stale and ignored.
     */
    private String videoPath;
    /**
     * Set when the engine reports code 0, not at the press, so the progress and the sent duration
     * count from the confirmed start.
     */
    private long recordStartMs;

    /**
     * onFinishInflate can be reached twice (build() calls it directly, and XML inflation calls it
     * as well); this flag makes the layout load only once.
     */
    private boolean alreadyInflated_ = false;

    public VideoRecorderView(Context context) {
        super(context);
        // Only the singletons are fetched here. The child views do not exist yet, so afterViews
        // cannot run until onFinishInflate.
        init_();
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For building the view in code: onFinishInflate loads the layout and binds the views.
     */
    public static VideoRecorderView build(Context context) {
        VideoRecorderView instance = new VideoRecorderView(context);
        // Without this call the view fields stay null and the first touch or show call throws.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        voipAndroidManager = VoipAndroidManager.getInstance_(getContext());
        cameraHandler = CameraHandler.getInstance_(getContext());
        fileHandler = FileHandler.getInstance_(getContext());
        imageUtils = ImageUtils.getInstance_(getContext());
        config = ConfigHandler.getInstance_(getContext());
        audioHandler = AudioHandler.getInstance_(getContext());
        systemStatus = SystemStatus.getInstance_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated with this view as its parent, so its children are added
            // directly to this RelativeLayout.
            inflate(getContext(), R.layout.solrofen_view_video_recorder, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(View view) {
        previewView = (RecordVideoView) view.findViewById(R.id.record_video_preview);
        btnRecord = (TextView) view.findViewById(R.id.btn_video_record);
        progressWheel = (ProgressWheel) view.findViewById(R.id.video_record_progress);
        tvRecordTime = (TextView) view.findViewById(R.id.tv_video_record_time);
        tvRecordTips = (TextView) view.findViewById(R.id.tv_video_record_tips);
        btnSwitchCamera = (TextView) view.findViewById(R.id.btn_switch_camera);
        // afterViews dereferences all six fields found just above, so it must come after them.
        afterViews();
    }

    void afterViews() {
        btnRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onRecordButtonTouch always returns true, which consumes the DOWN event so the
                // MOVE, UP and CANCEL events keep arriving here.
                return onRecordButtonTouch(v, event);
            }
        });
        btnSwitchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        progressWheel.setBarColor(getResources().getColor(R.color.solrofen_video_record_red));
        // Starts with the wheel and time hidden and the long-press tip shown.
        resetRecordUI();
    }

    /**
     * With no listener, a finished recording and its thumbnail are still saved in the caches but
     * nobody is told.
     */
    public void setOnVideoRecordeListener(OnVideoRecorderListener onVideoRecorderListener) {
        this.onVideoRecorderListener = onVideoRecorderListener;
    }

    /**
     * When this is set, alert tips go to that view. When it is null, they overwrite tvRecordTips.
     */
    void setVideoAudioRecorderView(VideoAudioRecorderView videoAudioRecorderView) {
        this.videoAudioRecorderView = videoAudioRecorderView;
    }

    public ColorStateList getTabColor() {
        return getResources().getColorStateList(
                R.color.solrofen_selector_color_video_recorder_bottom_text);
    }

    // ---------------------------------------------------------------------------------------
    // Preview
    // ---------------------------------------------------------------------------------------

    /**
     * Shows or hides the camera preview. With operateCamera the camera is also started, or
     * stopped when no call is using it. Hiding drops a recording under way.
     */
    public void showPreviewView(boolean show, boolean operateCamera) {
        // The preview starts even without operateCamera, for cases where the camera is already
        // running, such as during a call.
        if (show) {
            previewView.setVisibility(VISIBLE);
            previewView.startPreview();
            if (operateCamera) {
                startCamera();
            }
            showingPreview = true;
        } else {
            // The recording is dropped before the preview stops, so the engine never keeps
            // recording with no preview shown.
            cancelRecord();
            previewView.stopPreview();
            previewView.setVisibility(INVISIBLE);
            // A second hide finds showingPreview false and leaves the camera alone.
            if (operateCamera && showingPreview) {
                stopCamera();
            }
            showingPreview = false;
        }
    }

    public boolean isShowingPreview() {
        return showingPreview;
    }

    private void startCamera() {
        Map<String, String> params = new HashMap<>();
        params.put("camera_position", frontCamera ? "front" : "back");
        cameraHandler.cancelStopCamera();
        cameraHandler.startCamera(params, false, false);
    }

    private void stopCamera() {
        // A call keeps its camera; only the recorder's own preview is stopped here.
        if (CallState.getInstance().isIdle()) {
            cameraHandler.stopCamera(null);
        }
    }

    void switchCamera() {
        // Flipping cameras is refused while starting or recording. The double-click guard is keyed
        // by this string.
        if (isRecording() || Utils.isFastDoubleClick("VideoRecorderView_switch_camera")) {
            return;
        }
        frontCamera = !frontCamera;
        // With the preview hidden, only the flag changes, and the next startCamera picks it up.
        if (showingPreview) {
            voipAndroidManager.switchCameraFrontBack(frontCamera);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Recording
    // ---------------------------------------------------------------------------------------

    public boolean isRecording() {
        return recorderStatus != RecorderStatus.idle;
    }

    boolean onRecordButtonTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                // The pager must not turn the press into a swipe to the next tab.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // If startRecord fails, the status stays idle. Later moves are then ignored and
                // the release's stopRecord does nothing.
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording()) {
                    // Raw screen coordinates are compared with the button's on-screen box. Leaving
                    // the box switches the tip to the cancel text.
                    showCancelTips(!isInsideView(v, event.getRawX(), event.getRawY()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                // CANCEL always drops. UP drops when it is outside the button and sends when it is
                // inside.
                boolean drop = event.getActionMasked() == MotionEvent.ACTION_CANCEL
                        || !isInsideView(v, event.getRawX(), event.getRawY());
                stopRecord(drop);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The edges count as inside. For example, a 200×200 button at screen (100, 1500) accepts raw
     * (300, 1700) and rejects (301, 1700).
     */
    private boolean isInsideView(View v, float rawX, float rawY) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return rawX >= location[0] && rawX <= location[0] + v.getWidth()
                && rawY >= location[1] && rawY <= location[1] + v.getHeight();
    }

    void startRecord() {
        // A repeated DOWN during a recording is ignored.
        if (isRecording()) {
            return;
        }
        if (!showingPreview) {
            showRecordAlertTips(getResources().getString(R.string.solrofen_tips_video_record_failed));
            return;
        }
        // Other playback is stopped before the engine is prepared. Every exit path later calls
        // restartVideoPlay.
        stopVideoAudioPlay();
        // A non-zero result is a failure. Playback is restarted because it was stopped just above.
        if (voipAndroidManager.prepareRecordingVideoMessage(false, "", "") != 0) {
            Utils.debug("[VideoRecorderView] prepareRecordingVideoMessage failed");
            showRecordAlertTips(getResources().getString(R.string.solrofen_tips_video_record_failed));
            restartVideoPlay();
            return;
        }
        // The file name is the video cache directory plus the current millisecond count plus
        // ".video". The name is unique per press and serves as the callback token.
        final String path = fileHandler.getCacheDirByType(IFileHandler.CacheDir.VIDEO)
                + System.currentTimeMillis() + ".video";
        videoPath = path;
        recorderStatus = RecorderStatus.starting;
        overCancelArea = false;
        // The status is already starting, so this shows the slide-to-cancel text.
        updateTipsText();
        voipAndroidManager.setVideoMessageMaxDuration(MAX_RECORD_SECONDS);
        // The callback captures path, not the field, so onRecorderNotify can compare it with
        // whatever videoPath holds when the callback runs.
        voipAndroidManager.startRecordingVideoMessage(path, new VoipAndroid.VideoMsgRecorderCallback() {
            @Override
            public void videoMsgRecorderNotify(final int code) {
                // The engine calls from its own thread.
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        onRecorderNotify(path, code);
                    }
                });
            }
        });
    }

    /**
     * 0: the recording started. -4: it reached the longest length and was ended by the engine.
     * Other negative codes: it failed.
     */
    void onRecorderNotify(String path, int code) {
        Utils.debugFormat("[VideoRecorderView] recorder notify %d for %s", code, path);
        // After releaseRecorder, videoPath is null and equals() is false, so late callbacks for an
        // ended recording do nothing.
        if (!path.equals(videoPath)) {
            return;
        }
        if (code == 0) {
            // A repeated code 0 while already recording changes nothing.
            if (recorderStatus == RecorderStatus.starting) {
                recorderStatus = RecorderStatus.recording;
                recordStartMs = System.currentTimeMillis();
                progressWheel.setVisibility(VISIBLE);
                tvRecordTime.setVisibility(VISIBLE);
                btnSwitchCamera.setVisibility(INVISIBLE);
                // Removing the task before posting keeps exactly one timer chain.
                removeCallbacks(progressTask);
                post(progressTask);
            }
        } else if (code == -4 && recorderStatus == RecorderStatus.recording) {
            finishRecording(false);
        } else {
            releaseRecorder();
            deleteFile(path);
            showRecordAlertTips(getResources().getString(R.string.solrofen_tips_video_record_failed));
        }
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The timer ends itself once the status leaves recording. releaseRecorder also removes
            // it.
            if (recorderStatus != RecorderStatus.recording) {
                return;
            }
            long elapsed = System.currentTimeMillis() - recordStartMs;
            // The multiplication is done in long, then capped. For example, 2,500 ms gives 2,500 ×
            // MAX_PROGRESS / 10,000, a quarter of the wheel.
            progressWheel.setProgress((int) Math.min(ProgressWheel.MAX_PROGRESS,
                    elapsed * ProgressWheel.MAX_PROGRESS / MAX_RECORD_MS));
            // Whole seconds, truncated: 2,500 ms shows 2.
            tvRecordTime.setText(getResources().getString(R.string.solrofen_video_record_time,
                    (int) (elapsed / 1000)));
            // Whichever comes first, this cut-off or the engine's -4, releases the recorder. The
            // other then finds the status idle or the path stale and does nothing.
            if (elapsed >= MAX_RECORD_MS) {
                finishRecording(false);
            } else {
                postDelayed(this, PROGRESS_PERIOD_MS);
            }
        }
    };

    /**
     * Called when the button is let go; drop tells whether the recording is thrown away.
     */
    void stopRecord(boolean drop) {
        if (recorderStatus == RecorderStatus.starting) {
            // The engine has not reported the start yet; nothing usable was recorded.
            String path = videoPath;
            // The path is copied first because releaseRecorder sets videoPath to null.
            releaseRecorder();
            deleteFile(path);
            showRecordAlertTips(getResources().getString(R.string.solrofen_tips_video_audio_record_need_long_press));
        } else if (recorderStatus == RecorderStatus.recording) {
            // In idle nothing happens, which covers a release after a failed start.
            finishRecording(drop);
        }
    }

    /**
     * Drops a recording under way without a tip.
     */
    public void cancelRecord() {
        if (isRecording()) {
            // The path is read before releaseRecorder clears it.
            String path = videoPath;
            releaseRecorder();
            deleteFile(path);
        }
    }

    private void finishRecording(boolean drop) {
        // The duration runs from the engine's confirmed start to now.
        int durationMs = (int) (System.currentTimeMillis() - recordStartMs);
        String path = videoPath;
        // The engine is stopped before the file is checked or handed on.
        releaseRecorder();
        if (drop) {
            deleteFile(path);
        } else if (durationMs < MIN_RECORD_MS) {
            deleteFile(path);
            showRecordAlertTips(getResources().getString(R.string.solrofen_tips_video_record_too_short));
        } else if (path == null || !new File(path).exists()) {
            Utils.debug("[VideoRecorderView] recorded video file is missing");
            showRecordAlertTips(getResources().getString(R.string.solrofen_tips_video_record_failed));
        } else {
            // This may be null, and the listener then receives a null thumbnail path.
            String thumbPath = saveThumbnail(path);
            // Whole seconds, at least 1, as shown on video messages.
            int seconds = Math.max(1, Math.round(durationMs / 1000f));
            if (onVideoRecorderListener != null) {
                // The burn flag comes from config, the type is always JUMP, and the last argument
                // is true when the back camera was used.
                onVideoRecorderListener.onVideoRecorded(path, thumbPath, seconds,
                        config.isRecordingBurn(), ShortVideoType.JUMP, !frontCamera);
            }
        }
    }

    /**
     * Stops the engine's recording, which also unlocks the audio devices it took, and puts the
     * view back to idle.
     */
    private void releaseRecorder() {
        // The timer is removed and videoPath cleared before the engine is stopped, so any callback
        // it fires during the stop is already stale.
        removeCallbacks(progressTask);
        videoPath = null;
        recorderStatus = RecorderStatus.idle;
        // stop is followed by unprepare, pairing with the prepare in startRecord.
        voipAndroidManager.stopRecordingVideoMessage();
        voipAndroidManager.unprepareRecordingVideoMessage();
        // This resumes the playback that startRecord stopped.
        restartVideoPlay();
        resetRecordUI();
    }

    private void deleteFile(String path) {
        if (path != null) {
            // The result of delete is ignored.
            new File(path).delete();
        }
    }

    /**
     * Saves what the preview shows (or else the last camera frame) as a JPEG next to the image
     * cache, named after the video. Returns null when there is no picture to save.
     */
    String saveThumbnail(String videoPath) {
        Bitmap bitmap = null;
        // A laid-out preview is drawn directly. One with zero size falls back to the engine's last
        // frame, and only if that frame has data.
        if (previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(previewView.getWidth(), previewView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            previewView.draw(new Canvas(bitmap));
        } else {
            VoipImage frame = systemStatus.getLastFrame();
            if (frame != null && frame.data != null && frame.data.length > 0) {
                bitmap = voipAndroidManager.createBitmapWithVoipImage(frame);
            }
        }
        if (bitmap == null) {
            return null;
        }
        // For example, "<video cache>1234.video" becomes "1234" and then "<image cache>1234.jpg".
        // dot > 0 leaves a name that starts with a dot unchanged.
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String thumbPath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE) + name + ".jpg";
        imageUtils.saveBitmap(thumbPath, bitmap, Bitmap.CompressFormat.JPEG);
        // saveBitmap returns nothing that is checked here, so the file's existence is the test of
        // success.
        return new File(thumbPath).exists() ? thumbPath : null;
    }

    private void stopVideoAudioPlay() {
        audioHandler.stopPlay();
        voipAndroidManager.stopAllPlayingVideoMessage(false);
    }

    private void restartVideoPlay() {
        voipAndroidManager.restartAllPlayingVideoMessage();
    }

    // ---------------------------------------------------------------------------------------
    // UI
    // ---------------------------------------------------------------------------------------

    private void showCancelTips(boolean over) {
        // The tip text is only rewritten when the finger crosses the edge.
        if (overCancelArea != over) {
            overCancelArea = over;
            updateTipsText();
        }
    }

    /**
     * Idle shows the long-press hint, a finger over the cancel area shows the cover text, and
     * otherwise the slide-to-cancel hint is shown.
     */
    private void updateTipsText() {
        if (!isRecording()) {
            tvRecordTips.setText(R.string.solrofen_tips_video_audio_record_need_long_press);
        } else if (overCancelArea) {
            tvRecordTips.setText(R.string.solrofen_trash_open_cover);
        } else {
            tvRecordTips.setText(R.string.solrofen_video_record_slide_to_cancel);
        }
    }

    private void resetRecordUI() {
        // overCancelArea is cleared before updateTipsText, and the status is already idle, so the
        // long-press hint is shown.
        overCancelArea = false;
        progressWheel.setProgress(0);
        progressWheel.setVisibility(INVISIBLE);
        tvRecordTime.setVisibility(INVISIBLE);
        btnSwitchCamera.setVisibility(VISIBLE);
        updateTipsText();
    }

    private void showRecordAlertTips(String tips) {
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.showRecordAlertTips(tips);
        } else {
            // Without the parent view, the tip replaces the hint until the next updateTipsText.
            tvRecordTips.setText(tips);
        }
    }

    /**
     * Drops a recording, stops the preview and releases the camera.
     */
    public void destroy() {
        // showPreviewView cancels again, which does nothing the second time. It stops the camera
        // only if the preview was showing and no call is active.
        cancelRecord();
        showPreviewView(false, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach drops the recording but leaves the preview and the camera as they are.
        cancelRecord();
    }
}
