/*
 * Turns touches on the hold-to-talk button into start and end calls for a subclass that does the
 * recording, and keeps the bin, hint, wheel and wave in step with recorderStatus. The status field
 * is written at once on the calling thread, while each view change is posted through
 * UiThreadExecutor, so recorder callbacks can report progress, level and status from any thread.
 * onViewChanged must bind the views and call afterViews before the touch listener exists. Every
 * view is null-checked, so an unbound one is skipped.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.constant.RecorderStatus;
import me.torrenor.mobilecg.handler.AudioHandler;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IAudioHandler;
import me.torrenor.mobilecg.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.views.AudioRecordWaveView;
import me.torrenor.mobilecg.views.ProgressWheel;
import me.torrenor.uisdk.R;

/**
 * The voice tab of the recorder panel without the recording itself: a hold-to-talk button inside
 * a progress wheel, a bin to drop the recording on, a hint line and a wave of the input level.
 * Pressing the button calls processRecordStart, releasing it calls processRecordEnd with the
 * screen point of the release; subclasses record and move recorderStatus along idle -> starting
 * -> recording -> stoping/canceling -> idle. Recorder callbacks may call the helpers here from
 * any thread; everything that touches a view is posted to the UI thread.
 */
public abstract class BaseAudioRecorderView extends RelativeLayout implements IAudioWindCallback {

    /**
     * Longest voice message. The wheel is full after this time and the recording then ends by
     * itself through processRecordTimeOut.
     */
    static final int MAX_RECORD_MS = 60 * 1000;

    // Views, bound by the subclass in onViewChanged
    TextView imgRecordUI;
    /**
     * Like the views below, null until onViewChanged binds it; each use checks for null, so a
     * layout without it simply shows nothing there.
     */
    View imgRecord;
    TextView imgDeleteAudio;
    TextView tvStartDeleteRecord;
    ProgressWheel wheelProgress;
    AudioRecordWaveView recordWaveView;

    /**
     * Volatile because recorder callbacks write it off the UI thread while the touch handler and
     * posted view updates read it.
     */
    protected volatile RecorderStatus recorderStatus = RecorderStatus.idle;
    protected BaseChatView chatView;
    protected VideoAudioRecorderView videoAudioRecorderView;

    /**
     * These three come from shared instances in init and are set before any other method runs;
     * audioLevelSource is where this view is registered as the level listener, which
     * resetRecorderState removes.
     */
    IVoipAndroidManager voipAndroidManager;
    IAudioHandler audioHandler;
    ICamera audioLevelSource;

    /**
     * Last wheel value posted, in degrees, so the 10 ms progress callbacks post only real changes.
     */
    private int lastProgressDegree = -1;
    /**
     * Read and written only on the UI thread, inside posted runnables or onRecorderStatusChanged.
     */
    private boolean isOverDeleteArea = false;
    /**
     * Both are reused on every MOVE hit test, so no objects are allocated per touch event.
     */
    private final Rect deleteRect = new Rect();
    private final int[] location = new int[2];

    public BaseAudioRecorderView(Context context) {
        super(context);
        init();
    }

    public BaseAudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        voipAndroidManager = VoipAndroidManager.getInstance_(getContext());
        audioHandler = AudioHandler.getInstance_(getContext());
        audioLevelSource = CameraHandler.getInstance_(getContext());
    }

    /**
     * Binds the views of the inflated layout and then calls afterViews.
     */
    public abstract void onViewChanged(View view);

    /**
     * Styles the button, wheel and wave with the subclass's look and hooks up the button.
     */
    void afterViews() {
        // One colour lookup serves both the wheel and the wave.
        int color = getConfigColor();
        if (imgRecordUI != null) {
            imgRecordUI.setText(getRecordButtonIcon());
        }
        if (imgRecord != null) {
            imgRecord.setBackgroundResource(getRecordButtonBgRes());
            // Attached only when imgRecord is bound; without it this view never starts a
            // recording.
            imgRecord.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onRecordButtonTouch(v, event);
                }
            });
        }
        if (wheelProgress != null) {
            wheelProgress.setBarColor(color);
        }
        if (recordWaveView != null) {
            recordWaveView.setBarColor(color);
        }
        // Starts hidden and idle-looking; both calls post, so the reset happens after this method
        // returns.
        showhideWheelProgressBar(false);
        resetRecordViewAfterRecordOver();
    }

    boolean onRecordButtonTouch(View v, MotionEvent event) {
        // Raw coordinates are screen based and match getLocationOnScreen in isShowDeleteTips;
        // view-local getX and getY would not line up with the bin.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                processRecordStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves while no recording is starting or running leave the bin alone, e.g. a drag
                // after the status has already gone back to idle.
                if (isStatus(RecorderStatus.starting) || isStatus(RecorderStatus.recording)) {
                    showDeleteTips(isShowDeleteTips(rawX, rawY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like a release, so a gesture taken away by the system still
                // ends the recording instead of leaving it running.
                v.setPressed(false);
                // The bin selection is cleared through a posted task, which runs after
                // processRecordEnd has already been called on this thread.
                showDeleteTips(false);
                processRecordEnd(rawX, rawY);
                break;
            default:
                break;
        }
        // The DOWN must be consumed so that the MOVE and UP of the same press come here too.
        return true;
    }

    public void setChatView(BaseChatView chatView) {
        this.chatView = chatView;
    }

    public void setVideoAudioRecorderView(VideoAudioRecorderView videoAudioRecorderView) {
        this.videoAudioRecorderView = videoAudioRecorderView;
    }

    protected boolean isStatus(RecorderStatus status) {
        return recorderStatus == status;
    }

    protected void setRecorderStatus(final RecorderStatus status) {
        Utils.debugFormat("[BaseAudioRecorderView] set recorder status: %s", status);
        // Set before posting, so isStatus sees the new value at once on every thread, before the
        // UI catches up.
        recorderStatus = status;
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                onRecorderStatusChanged(status);
            }
        });
    }

    /**
     * Runs on the UI thread. The bin and the wave are shown only while a recording is under way.
     */
    void onRecorderStatusChanged(RecorderStatus status) {
        // A later change may already have been made; only the current status is shown.
        if (status != recorderStatus) {
            // Example: starting then recording set back to back post two tasks; the first finds
            // recording, returns early, and only the second updates the views.
            return;
        }
        // canceling and stoping count as not active, so the bin and wave hide as soon as a stop
        // begins.
        boolean active = status == RecorderStatus.starting || status == RecorderStatus.recording;
        if (imgDeleteAudio != null) {
            imgDeleteAudio.setVisibility(active ? VISIBLE : INVISIBLE);
        }
        if (recordWaveView != null) {
            recordWaveView.setVisibility(active ? VISIBLE : INVISIBLE);
        }
        updateTipsText();
    }

    protected abstract void processRecordStart();

    /**
     * Called when the button is let go, with the screen point of the finger.
     */
    protected abstract void processRecordEnd(float screenX, float screenY);

    /**
     * Called on the UI thread once the longest length is reached; clears the press feedback. The
     * subclass stops the recorder.
     */
    void processRecordTimeOut(boolean idleVisable) {
        // Leaves recorderStatus as it is; only the wheel and bin feedback are cleared here.
        Utils.debug("[BaseAudioRecorderView] processRecordTimeOut");
        showDeleteTips(false);
        showhideWheelProgressBar(false);
    }

    /**
     * Stops the recorder; true drops the recording.
     */
    public abstract void stopRecord(boolean idleVisable);

    /**
     * Drops a recording under way. One that is still starting is marked canceling, and the
     * subclass stops it when the recorder reports the start; a running one is stopped as
     * dropped.
     */
    public void cancelRecord() {
        // Only starting and recording are acted on; in idle, stoping or canceling the call just
        // clears the bin hint and the wheel.
        if (isStatus(RecorderStatus.starting)) {
            setRecorderStatus(RecorderStatus.canceling);
        } else if (isStatus(RecorderStatus.recording)) {
            // Status goes to stoping before stopRecord, so a second cancel, or the touch handler's
            // MOVE check, sees the stop already under way and does nothing more.
            setRecorderStatus(RecorderStatus.stoping);
            stopRecord(true);
        }
        showDeleteTips(false);
        showhideWheelProgressBar(false);
    }

    /**
     * Puts the view back to idle after its recorder listener has been released, because no end
     * callback will come then.
     */
    void resetRecorderState() {
        // Unregisters first, so no further level callback can refill the wave after it is reset.
        audioLevelSource.removeAudioListener(this);
        setRecorderStatus(RecorderStatus.idle);
        showhideWheelProgressBar(false);
        // Gives back the pager's right to intercept touches, which disableParentTouch took away.
        enableParentTouch();
        resetRecordViewAfterRecordOver();
    }

    /**
     * Stops voice and video messages playing in the chat, so they are not recorded.
     */
    protected void stopVideoAudioPlay() {
        audioHandler.stopPlay();
        voipAndroidManager.stopAllPlayingVideoMessage(false);
    }

    /**
     * Lets the video messages stopped by stopVideoAudioPlay play again.
     */
    protected void restartVideoPlay() {
        voipAndroidManager.restartAllPlayingVideoMessage();
    }

    /**
     * Keeps the parents (the recorder pager) from taking the press over, e.g. as a swipe to the
     * next tab, while the finger moves towards the bin.
     */
    protected void disableParentTouch() {
        // Runs directly on the calling thread, unlike enableParentTouch, which posts, so it
        // belongs in the touch handling on the UI thread.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    protected void enableParentTouch() {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
    }

    protected void showhideWheelProgressBar(final boolean show) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                if (wheelProgress != null) {
                    // Cleared so that the next setRecordProgress posts its degree even if it
                    // equals the last one before the reset.
                    lastProgressDegree = -1;
                    wheelProgress.setProgress(0);
                    wheelProgress.setVisibility(show ? VISIBLE : INVISIBLE);
                }
            }
        });
    }

    /**
     * Fills the wheel with the recorded time, a full turn at MAX_RECORD_MS, and reports the time
     * out once the recording reaches that length.
     */
    protected void setRecordProgress(int msRecord) {
        // The long cast keeps msRecord times MAX_PROGRESS from overflowing int. E.g. 30000 ms
        // gives half of MAX_PROGRESS; 90000 ms would give one and a half times it and is capped at
        // MAX_PROGRESS by the min.
        final int degree = (int) Math.min(ProgressWheel.MAX_PROGRESS,
                (long) msRecord * ProgressWheel.MAX_PROGRESS / MAX_RECORD_MS);
        if (degree != lastProgressDegree) {
            lastProgressDegree = degree;
            UiThreadExecutor.runTask(new Runnable() {
                @Override
                public void run() {
                    if (wheelProgress != null) {
                        wheelProgress.setProgress(degree);
                    }
                }
            });
        }
        // Fires only while recording; a press still starting, or one already stopping, never times
        // out here.
        if (msRecord >= MAX_RECORD_MS && isStatus(RecorderStatus.recording)) {
            processRecordTimeOut(false);
        }
    }

    /**
     * Adds the input level (0 to 100) to the wave.
     */
    protected void changeMicViewByVolume(final int volume) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                if (recordWaveView != null) {
                    recordWaveView.addVolume(volume);
                }
            }
        });
    }

    /**
     * True when the screen point lies on the bin, which counts only while it is shown.
     */
    protected boolean isShowDeleteTips(float screenX, float screenY) {
        // A hidden bin never counts, so no finger position can select it before a recording shows
        // it.
        if (imgDeleteAudio == null || imgDeleteAudio.getVisibility() != VISIBLE) {
            return false;
        }
        imgDeleteAudio.getLocationOnScreen(location);
        // The bin's screen rectangle is built from its on-screen origin and size; Rect.contains
        // excludes the right and bottom edges, and the cast truncates the float point.
        deleteRect.set(location[0], location[1], location[0] + imgDeleteAudio.getWidth(),
                location[1] + imgDeleteAudio.getHeight());
        return deleteRect.contains((int) screenX, (int) screenY);
    }

    /**
     * Marks the bin as selected and changes the hint while the finger is over it.
     */
    void showDeleteTips(final boolean overDeleteArea) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                // Moves arrive many times a second; only a real change of side touches the bin and
                // the hint.
                if (isOverDeleteArea == overDeleteArea) {
                    return;
                }
                isOverDeleteArea = overDeleteArea;
                if (imgDeleteAudio != null) {
                    imgDeleteAudio.setSelected(overDeleteArea);
                }
                updateTipsText();
            }
        });
    }

    private void updateTipsText() {
        if (tvStartDeleteRecord == null) {
            return;
        }
        // The over-bin hint wins whatever the status; otherwise idle shows the press hint and any
        // other status shows the slide-to-cancel hint.
        if (isOverDeleteArea) {
            tvStartDeleteRecord.setText(R.string.solrofen_trash_open_cover);
        } else if (isStatus(RecorderStatus.idle)) {
            tvStartDeleteRecord.setText(R.string.press_speak);
        } else {
            tvStartDeleteRecord.setText(R.string.solrofen_audio_record_slide_to_cancel);
        }
    }

    /**
     * Back to the look before the press: no bin, no wave, empty wheel and the hold-to-talk hint.
     */
    protected void resetRecordViewAfterRecordOver() {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                // Cleared directly, not through showDeleteTips, so its same-value check cannot
                // skip the reset.
                isOverDeleteArea = false;
                if (imgDeleteAudio != null) {
                    imgDeleteAudio.setSelected(false);
                    imgDeleteAudio.setVisibility(INVISIBLE);
                }
                if (recordWaveView != null) {
                    recordWaveView.reset();
                    recordWaveView.setVisibility(INVISIBLE);
                }
                if (wheelProgress != null) {
                    lastProgressDegree = -1;
                    wheelProgress.setProgress(0);
                }
                if (tvStartDeleteRecord != null) {
                    tvStartDeleteRecord.setText(R.string.press_speak);
                }
            }
        });
    }

    /**
     * The short sound played when a recording is sent.
     */
    protected void playSendSound() {
        voipAndroidManager.playAudioEffect(R.raw.onmessage, true, false, false, 1f);
    }

    @Override
    public void audioDB(int dB) {
        // The level goes to the wave unscaled, so the callback's dB value is used as the 0 to 100
        // volume.
        changeMicViewByVolume(dB);
    }

    /**
     * Wind and notification reports are ignored by this view.
     */
    @Override
    public void audioIsWind(boolean isWind) {
    }

    @Override
    public void audioNotification(int notificationId) {
    }

    /**
     * Colour of the wheel and the wave.
     */
    protected abstract int getConfigColor();

    /**
     * Icon-font text shown on the record button.
     */
    protected abstract String getRecordButtonIcon();

    protected abstract int getRecordButtonBgRes();

    /**
     * Text colours of this recorder's tab in the recorder panel.
     */
    public abstract ColorStateList getTabColor();
}
