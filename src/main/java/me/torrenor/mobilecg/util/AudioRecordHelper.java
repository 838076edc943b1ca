/*
 * Drives hold-to-talk voice recording from a single button. A touch listener turns a press held
 * past 400 ms into a recording, finger movement above the button into a discard gesture, and
 * release into a stop, a cancel or a send. A full-screen, non-touchable popup shows the mic level,
 * a 60-second progress bar and a trash can whose lid animates open when the finger enters the
 * discard zone. The shared audio recorder does the recording; its callbacks stream data blocks to
 * the file send manager and move a status field through idle, starting, recording, canceling and
 * stoping. When the recorder reports it is over, the helper hands the duration and file path to
 * the registered OnAudioRecordedListener, and initAudioRecorderButton must run before any touch
 * because it supplies the inflater and resources the popup needs.
 */
package me.torrenor.mobilecg.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.FileSendManager;
import me.torrenor.mobilecg.actions.interfaces.IFileSendManager;
import me.torrenor.mobilecg.adapter.AnimationListenerAdapter;
import me.torrenor.mobilecg.constant.RecorderStatus;
import me.torrenor.mobilecg.handler.AudioRecorder;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IAudioRecorder;
import me.torrenor.mobilecg.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.AudioRecordListener;
import me.torrenor.mobilecg.listener.OnAudioRecordedListener;
import me.torrenor.mobilecg.util.interfaces.IAudioRecordHelper;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.views.AudioProgressView;
import me.torrenor.mobilecg.views.MicView;

public class AudioRecordHelper implements IAudioRecordHelper, IAudioWindCallback {

	/**
	 * Minimum length in milliseconds for a release to keep the recording; isRecordingTooShort
	 * compares against it directly, and isRecordTooShort compares against half of it (500 ms).
	 */
	final static int RECORD_LEAST_MS = 1 * 1000;

	/** Data **/
	private RecorderStatus recorderStatus = RecorderStatus.idle;

	private boolean isRecordMax = false;

	Context context;
	/**
	 * Screen x and y of the button, filled by getLocationOnScreen on each ACTION_DOWN; the y value
	 * is the upper edge of the discard zone tested by isInDeleteTipArea.
	 */
	int[] locations = new int[2];

	/** Widget **/
	private View audioRecordButton;
	private LayoutInflater layoutInflater;
	private Resources resources;

	/** View **/
	private PopupWindow audioRecordWindow;
	private RelativeLayout audioRecordWindowContainer;

	private RelativeLayout alertContainer;
	private View alertView;
	/**
	 * Set while the alert tip is attached, so a second tip is ignored until delayToHideRecordTips_
	 * removes the first.
	 */
	private boolean isShowingTip;

	private RelativeLayout trashCotainer;
	private MicView micView;
	private RelativeLayout relativeTrash;
	private TextView tvTrashTip;
	private AlphaAnimation fadeAnim1, fadeAnim2;

	private AudioProgressView apvProgress;
	private ImageView ivCover;
	/**
	 * Set between the start and end of the lid open and close animations, so openCover and
	 * closeCover do not restart one mid-way.
	 */
	private boolean isAnimationingOpen;
	private boolean isAnimationingClose;

	/** Audio Mode **/
	private int openCount = 0;
	private boolean isCancelAudio = false;

	/**
	 * Latest progress reported while status is recording; sendAudioMessage reads it, and it is
	 * reset to 0 after a send or a cancel.
	 */
	private int durationMs = 0;

	IVoipAndroidManager voipAndroidManager;
	IFileHandler fileHandler;
	IAudioRecorder audioRecorder;
	ICamera cameraHandler;
	IFileSendManager fileSendManager;
	IConfig config;
	MainApp mainApp;
	WindowManager windowManager; // used to make the popup window non-touchable

	private OnAudioRecordedListener onAudioRecordedListener;

	public AudioRecordHelper(Context context) {
		this.context = context;
		// Fetches the shared handlers at once; the view fields stay null until
		// initAudioRecorderButton and the first showAudioRecordStateWindow.
		init_();
	}

	private void init_() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mainApp = MainApp.getInstance();
		voipAndroidManager = VoipAndroidManager.getInstance_(context);
		fileHandler = FileHandler.getInstance_(context);
		audioRecorder = AudioRecorder.getInstance_(context);
		cameraHandler = CameraHandler.getInstance_(context);
		fileSendManager = FileSendManager.getInstance_(context);
		config = ConfigHandler.getInstance_(context);
	}

	@Override
	public void initAudioRecorderButton(final View button) {
		this.audioRecordButton = button;
		this.layoutInflater = LayoutInflater.from(button.getContext());
		this.resources = button.getResources();

		// Every event is consumed (returns true), so the button keeps receiving MOVE and UP for
		// the whole gesture.
		button.setOnTouchListener(new View.OnTouchListener() {
			float rawX, rawY;
			boolean isClick = false;
			long startTime = 0;
			Handler mHandler = new Handler();
			// Fires 400 ms after ACTION_DOWN; isClick is set on a quick release, so a runnable
			// that was not removed in time still does nothing.
			private Runnable mRunnable = () -> {
                if (!isClick) {
                    processAudioRecordStart();
                }
            };

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rawX = event.getRawX();
				rawY = event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The popup is shown on every press, before the hold length is known, so the
					// tip for a short tap has somewhere to appear.
					pressButton((TextView) button);
					showAudioRecordStateWindow();

					isClick = false;
					startTime = System.currentTimeMillis();
					button.getLocationOnScreen(locations);

					// The 400 ms delay must match the deltaTime test on release: a release under
					// 400 ms removes this runnable and shows the long-press tip instead of
					// recording.
					mHandler.postDelayed(mRunnable, 400);
					break;

				case MotionEvent.ACTION_MOVE:
					moveViewWithFinger(rawX, rawY);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					releaseButton((TextView) button);
					resetTranshView();

					// Example: pressed at 1000 and released at 1300 gives deltaTime 300, so it
					// counts as a click and never reaches processAudioRecordEnd; released at 1500
					// (500 ms), the recording path runs.
					long deltaTime = System.currentTimeMillis() - startTime;
                    if (deltaTime < 400) {
                        isClick = true;
                        mHandler.removeCallbacks(mRunnable);
                        showAudioNeedLongPressTips();
                        break;
                    }

					processAudioRecordEnd(rawX, rawY);
					break;
				}
				return true;
			}

		});

	}

	/**
	 * 按下按钮监听器
	 */
	public void pressButton(TextView button) {
		// Assumes the button background is a GradientDrawable; the same drawable is recolored on
		// press and on release.
		GradientDrawable myGrad = (GradientDrawable) button.getBackground();
		myGrad.setColor(context.getResources().getColor(R.color.solrofen_bg_chat_edit));
		button.setText(context.getString(R.string.release_end));
	}

	/**
	 * 松开按钮监听器
	 */
	public void releaseButton(TextView button) {
		GradientDrawable myGrad = (GradientDrawable) button.getBackground();
		myGrad.setColor(context.getResources().getColor(R.color.solrofen_bg_white));
		button.setText(context.getString(R.string.press_speak));
	}

	@Override
	public void setOnAudioRecordedListener(OnAudioRecordedListener onAudioRecordedListener) {
		this.onAudioRecordedListener = onAudioRecordedListener;
	}

	final void resetTranshView() {
		if (tvTrashTip != null) {
			// Posted through UiThreadExecutor so it can be called from recorder callbacks as well
			// as from the touch listener.
			UiThreadExecutor.runTask(() -> tvTrashTip.setText(R.string.solrofen_trash_close));
		}
	}

	void showAudioNeedLongPressTips() {
		UiThreadExecutor.runTask(this::showAudioNeedLongPressTips_);
	}

	void showAudioNeedLongPressTips_() {
		showRecordAlertTips(R.string.solrofen_tips_video_audio_record_need_long_press);
	}

	@SuppressLint("InflateParams")
	private void showRecordAlertTips(int resId) {
		// alertContainer only exists after the popup has been inflated, so a tip requested before
		// the first press is dropped.
		if (isShowingTip || alertContainer == null)
			return;
		Utils.debug("[AUDIOHELPER] showRecordAlertTips");
		isShowingTip = true;
		if (alertView == null) {
			alertView = layoutInflater.inflate(R.layout.solrofen_layout_toast_alert, null, false);
		}
		TextView mToastTv = (TextView) alertView.findViewById(R.id.txt_toast);
		mToastTv.setText(resId);
		mToastTv.setEllipsize(TextUtils.TruncateAt.END);

		int height = resources.getDimensionPixelSize(R.dimen.solrofen_chat_voice_toast_out_h);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int audioH = resources.getDimensionPixelSize(R.dimen.solrofen_chat_face_out_h);

		int margin = resources.getDimensionPixelSize(R.dimen.solrofen_chat_record_tip_b);
		// Places the tip above the bottom panel: the panel height plus a fixed gap, measured from
		// the bottom.
		lp.bottomMargin = audioH + margin;
		// The cached alertView is first detached from any previous parent, since addView rejects a
		// view that already has one.
		if (alertView.getParent() != null && alertView.getParent() instanceof ViewGroup) {
			((ViewGroup) alertView.getParent()).removeView(alertView);
		}
		alertContainer.addView(alertView, lp);
		// Each shown tip schedules its own removal after 1000 ms, which also clears isShowingTip.
		delayToHideRecordTips();
	}

	void delayToHideRecordTips() {
		long delyTime = 1000;
		UiThreadExecutor.runTask(this::delayToHideRecordTips_, delyTime);
	}

	void delayToHideRecordTips_() {
		if (alertView != null) {
			if (alertContainer != null) {
				alertContainer.removeView(alertView);
				isShowingTip = false;
			}
		}
	}

	final boolean processAudioRecordStart() {
		// Only one recording runs at a time: any status other than idle makes this a no-op that
		// returns false.
		if (!isStatus(RecorderStatus.idle))
			return false;
	    Utils.debug("[AUDIOHELPER] processRecordStart");
		isRecordMax = false;
		setRecorderStatus(RecorderStatus.starting);
		setTrashLayoutVisible(true);
		micView.setVisibility(View.VISIBLE);
		relativeTrash.setVisibility(View.GONE);
		// The file name is the audio cache directory plus the current time in milliseconds, so
		// each recording gets a new path.
		final String audioFileName = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AUDIO) + System.currentTimeMillis() + ".audio";

		audioRecorder.startRecord(audioFileName, new AudioRecordListener() {
			// Counter for non-header blocks; it starts at 2 because id 1 goes to the header block.
			private int blockId = 2;

			@Override
			public void onVolumeChanged(int volumn) {
				changeMicViewByVolume(volumn);
			}

			/**
			 * The final block is uploaded with id 1; the others are numbered from 2.
			 */
			@Override
			public void onRecordData(byte[] data, int msgLen, boolean isFileHeader) {
				if (data != null) {
				    Utils.debugFormat("[AudioRecorderView] videoMsgData data: %d,isFileHeader:%s", msgLen, isFileHeader ? "true"
									: "false");
					// Blocks flagged as file header go up with id 1 and leave the counter
					// untouched; for example, data, data, header yields ids 2, 3, 1.
					fileSendManager.uploadFileBlock(audioFileName, data, msgLen, isFileHeader, isFileHeader ? 1
							: blockId++);
				}

			}

			@Override
			public void onRecordProgress(int msRecord) {
				// Progress only counts once onRecordStart has moved the status to recording.
				if (recorderStatus == RecorderStatus.recording) {
					durationMs = msRecord;
					setVoiceProgress(msRecord);
				}
				// A release during starting sets canceling; the next progress tick turns it into
				// stoping and stops with canceled true, which also drops the uploaded blocks.
				if (isStatus(RecorderStatus.canceling)) {
					Utils.debug("Audio: stopping in recording");
					setRecorderStatus(RecorderStatus.stoping);
					stopRecordDelay(true);
					durationMs = 0;
				}
			}

			@Override
			public void onRecordFail() {
				// Unregisters from the camera handler and returns to idle so the next press can
				// start again.
				cameraHandler.removeAudioListener(AudioRecordHelper.this);
				setRecorderStatus(RecorderStatus.idle);
			    Utils.debug("startRecord : onRecordFail");
			}

			@Override
			public void onRecordOver() {
				Utils.debug("[AUDIOHELPER] startRecord : onRecordOver");
				try {
					setTrashLayoutVisible(false);
					resetTranshView();
					cameraHandler.removeAudioListener(AudioRecordHelper.this);
					// Sends before returning to idle, while durationMs still holds the last
					// recorded value; it is reset afterwards.
					sendAudioMessage();
					setRecorderStatus(RecorderStatus.idle);
					durationMs = 0;
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onRecordStart() {
				// Registers for camera handler audio events, which feed audioDB into the mic view.
				cameraHandler.addAudioListenser(AudioRecordHelper.this);

				// The user may have released while the recorder was still starting; in that case
				// the recording is stopped as canceled right away instead of entering recording.
				if (isStatus(RecorderStatus.stoping) || isStatus(RecorderStatus.canceling)) {
                    Utils.debug("startRecord : onRecordStart stopRecordDelay");
					stopRecordDelay(true);
				} else {
					setRecorderStatus(RecorderStatus.recording);
				}
                Utils.debug("startRecord : onRecordStart");
			}
		});
		return true;
	}

	void changeMicViewByVolume(final int volumn) {
		if (micView != null) {
			micView.changeProgress(volumn);
		}
	}

	void setVoiceProgress(final int value) {
		if (apvProgress != null) {
			// Maps milliseconds onto a 60-second bar: with max 100 and 30000 ms, 100*30000/60 =
			// 50000, and /1000 gives 50, half full.
			apvProgress.setProgress((apvProgress.getMax() * value / 60) / 1000);
		}
	}

	void setTrashLayoutVisible(final boolean show) {
		UiThreadExecutor.runTask(() -> setTrashLayoutVisible_(show));
	}

	void setTrashLayoutVisible_(final boolean show) {
		if (audioRecordWindowContainer != null) {
			// Returns when the container is already in the requested state, so repeated calls
			// don't replay the fade.
			if (show && trashCotainer.getVisibility() == View.VISIBLE)
				return;
			if (!show && trashCotainer.getVisibility() != View.VISIBLE)
				return;
            Utils.debug("[AUDIOHELPER] setTrashLayoutVisible " + show);
			float aS = (show ? 0f : 1f);
			float aE = (show ? 1f : 0f);

			// Running fades are cancelled before new ones are created, so a hide right after a
			// show doesn't let the old animation finish.
			if (fadeAnim1 != null) {
				fadeAnim1.cancel();
			}
			if (fadeAnim2 != null) {
				fadeAnim2.cancel();
			}

			// The final visibility is set first; the alpha animation then plays on top of it.
			if (show) {
				trashCotainer.setVisibility(View.VISIBLE);
				apvProgress.setVisibility(View.VISIBLE);
			} else {
				trashCotainer.setVisibility(View.GONE);
				apvProgress.setVisibility(View.GONE);
			}

			fadeAnim1 = new AlphaAnimation(aS, aE);
			fadeAnim1.setDuration(300);
			trashCotainer.startAnimation(fadeAnim1);

			fadeAnim2 = new AlphaAnimation(aS, aE);
			fadeAnim2.setDuration(300);
			apvProgress.startAnimation(fadeAnim2);

		}
	}

	private void sendAudioMessage() {
		// Whole seconds, raised to at least 1: 700 ms gives 0 and then 1, and 2500 ms gives 2.
		// Under 500 ms nothing is sent and the too-short tip shows.
		int duration = durationMs / 1000;
		if (durationMs < 500) {
			showAudioTooShortTips();
		} else {

			if (duration <= 1)
				duration = 1;
			String audioPath = this.audioRecorder.getRecordingFile();
			// Only a non-empty path to a file that exists is passed on; otherwise the user sees a
			// failure toast.
			if (TextUtils.isEmpty(audioPath) || !new File(audioPath).exists()) {
				Utils.debug("[AUDIOHELPER] Record audio path is null");
				mainApp.toast(R.string.solrofen_tips_audio_record_failed_1);
			} else {
				sendAudioMessage(duration, audioPath);
			}
		}

	}

	/**
	 * Without a registered listener, the finished recording is not delivered anywhere.
	 */
	protected void sendAudioMessage(int duration, String audioPath) {
		if (this.onAudioRecordedListener != null) {
			this.onAudioRecordedListener.onAudioRecorded(duration, audioPath);
		}
	}

	void stopRecordDelay(boolean canceled) {
		audioRecorder.stopRecord(canceled);
		if (canceled) {
			// For a canceled recording, the blocks already queued for this file are removed from
			// the send manager.
			fileSendManager.removeFileBlock(this.audioRecorder.getRecordingFile());
		}
	}

	final void moveViewWithFinger(float rawX, float rawY) {
		// Movement before a recording starts (status idle) changes nothing on screen.
		if (getRecorderStatus() == RecorderStatus.idle) {
			return;
		}

		// Any point above the button's top edge counts as the discard zone, which swaps the mic
		// for the trash can and opens its lid.
		boolean isShowDeleteTip = isInDeleteTipArea(rawY);
		micView.setVisibility(isShowDeleteTip ? View.GONE : View.VISIBLE);
		relativeTrash.setVisibility(isShowDeleteTip ? View.VISIBLE : View.GONE);
		tvTrashTip.setText(isShowDeleteTip ? R.string.solrofen_trash_open_cover : R.string.solrofen_trash_close);

		if (isShowDeleteTip) {
			if (isShowDeleteTip) {
				openCover();
			} else {
				closeCover();
			}
		}
	}

	private void openCover() {
		if (openCount != 0 || isAnimationingOpen) { // 已打开 或者已经在执行打开动画
			return;
		}
		// openCount becomes 1 only when the open animation ends, so closeCover ignores a lid that
		// is still opening.
		Animation cover_open = AnimationUtils.loadAnimation(audioRecordButton.getContext(), R.anim.solrofen_cover_open);
		cover_open.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation arg0) {
				isAnimationingOpen = true;
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				openCount = 1;
				isAnimationingOpen = false;

			}
		});
		ivCover.startAnimation(cover_open);
	}

	private void closeCover() {
		// Only a fully opened lid (openCount 1) is closed; openCount returns to 0 when the close
		// animation ends.
		if (openCount == 0 || isAnimationingClose) {
			return;
		}

		Animation cover_close = AnimationUtils.loadAnimation(audioRecordButton.getContext(), R.anim.solrofen_cover_close);
		cover_close.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation arg0) {

				isAnimationingClose = true;
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				openCount = 0;
				isAnimationingClose = false;

			}
		});
		ivCover.startAnimation(cover_close);

	}

	final void processAudioRecordEnd(float rawX, float rawY) {
	    Utils.debug("[AUDIOHELPER] Audio: recorder status:" + recorderStatus);
		setTrashLayoutVisible(false);
		// A release with nothing running, or with a stop already requested, only hides the trash
		// layout.
		if (isStatus(RecorderStatus.idle) || isStatus(RecorderStatus.stoping)) {
			return;
		}

		// A release before the recorder has confirmed its start marks canceling; onRecordStart or
		// onRecordProgress then performs the canceled stop.
		if (isStatus(RecorderStatus.starting)) {
			setRecorderStatus(RecorderStatus.canceling);
			return;
		}

		boolean isRecordTooShort;
		// A lid that finished opening marks the audio as canceled; openCount is then cleared for
		// the next gesture.
		if (openCount == 1) {
			isCancelAudio = true;
		}
		openCount = 0;
		// Moves recording or starting to stoping, so later callbacks and releases see a stop in
		// progress.
		stopRecord();

		// A release above the button discards the recording.
		if (isInDeleteTipArea((int) rawY)) {
			stopRecord(true);
			return;
		}

		isRecordTooShort = isRecordingTooShort();

		// Under RECORD_LEAST_MS the stop is canceled (true) and the too-short tip shows; otherwise
		// the stop is normal (false) and onRecordOver sends the audio.
		if (isRecordTooShort) {
			showAudioTooShortTips();
			stopRecord(isRecordTooShort);
		} else {
			stopRecord(isRecordTooShort);
		}
	}

	void showAudioTooShortTips() {
		UiThreadExecutor.runTask(this::showAudioTooShortTips_);
	}

	void showAudioTooShortTips_() {
		showRecordAlertTips(R.string.solrofen_tips_audio_record_failed);
	}

	private boolean isRecordingTooShort() {
		return audioRecorder.getAudioRecordedMs() < RECORD_LEAST_MS;
	}

	public boolean isStatus(RecorderStatus status) {
		return status == recorderStatus;
	}

	/**
	 * The getter and setter lock on this helper, and the setter logs each change.
	 */
	public synchronized RecorderStatus getRecorderStatus() {
		return recorderStatus;
	}

	public synchronized void setRecorderStatus(RecorderStatus recorderStatus) {
	    Utils.debugFormat("[AUDIOHELPER] set recorder status: %s", recorderStatus);
		this.recorderStatus = recorderStatus;
	}

	@Override
	public void audioIsWind(boolean isWind) {

	}

	@Override
	public void audioDB(int dB) {
		// The decibel level from the camera handler's audio listener drives the same mic view as
		// the recorder's volume callback.
		changeMicViewByVolume(dB);
	}

	@Override
	public void audioNotification(int state) {

	}

	private boolean isRecordTooShort() {
	    Utils.debug("[AUDIOHELPER] Audio: recorder durations:" + audioRecorder.getAudioDurationMs());
		return audioRecorder.getAudioDurationMs() < RECORD_LEAST_MS / 2; // 1/2
																							// second
	}

	private boolean isInDeleteTipArea(float rawY) {
		// Compares against locations[1] from the last ACTION_DOWN; for example, a button top at y
		// 1600 and a finger at 1450 counts as inside.
		return rawY < locations[1];
	}

	private void stopRecord() {
		if (recorderStatus == RecorderStatus.recording || recorderStatus == RecorderStatus.starting) {
			setRecorderStatus(RecorderStatus.stoping);
		}

	}

	@Override
	public void stopRecord(boolean invalid) {
		// The recorder stop runs on a background calculation thread rather than on the caller's
		// thread.
		BackgroundExecutor.execute(() -> stopRecord_(invalid), BackgroundExecutor.ThreadType.CALCULATION);
	}

	public void stopRecord_(boolean invalid) {
		stopRecordDelay(invalid);
	}

	// View
	final void showAudioRecordStateWindow() {
		String TAG = "AUDIOHELPER";
        Utils.debug("[" + TAG + "] showAudioRecordStateWindow");
		// The popup and its child views are inflated once and reused until
		// dismissAudioRecordStateWindow_ clears the window.
		if (audioRecordWindow == null) {
			View view = layoutInflater.inflate(R.layout.solrofen_layout_audio_record_state_view, null);

			view.setOnClickListener(null);
			view.setClickable(false);
			audioRecordWindowContainer = (RelativeLayout) view;
			alertContainer = (RelativeLayout) view.findViewById(R.id.id_alert_container);
			trashCotainer = (RelativeLayout) view.findViewById(R.id.rl_trash_container);

			micView = (MicView) view.findViewById(R.id.micview);
			relativeTrash = (RelativeLayout) view.findViewById(R.id.relative_trash);
			tvTrashTip = (TextView) view.findViewById(R.id.tv_trash_tip);
			apvProgress = (AudioProgressView) view.findViewById(R.id.apv_progress);
			ivCover = (ImageView) view.findViewById(R.id.img_transh_cover);

			// Sized to the full screen so the trash and tips can be placed anywhere over it.
			audioRecordWindow = new PopupWindow(view, config.getScreenWidth(), config.getScreenHeight());

		}

		if (audioRecordWindow.isShowing()) {
			return;
		}
		// Showing needs the button to be attached to a window; without a window token the popup is
		// skipped.
		if (audioRecordButton.getWindowToken() != null) {
			audioRecordWindow.showAtLocation(audioRecordButton, Gravity.NO_GRAVITY, 0, 0);
			// The window is made non-touchable so the button beneath keeps handling the gesture;
			// if the content view's layout params don't fit, the parent view holding the content
			// is tried instead.
			try {
				setWindowNonTouchable(audioRecordWindowContainer);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					View windowDecor = (View) audioRecordWindowContainer.getParent();
					setWindowNonTouchable(windowDecor);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		}
	}

	private void setWindowNonTouchable(View rootView) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rootView.getLayoutParams();
		// Adds FLAG_NOT_TOUCHABLE to the existing flags and reapplies them through the window
		// manager; the cast fails for views whose params are not window params.
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowManager.updateViewLayout(rootView, lp);
	}

	@Override
	public void dismissAudioRecordStateWindow() {
		UiThreadExecutor.runTask(this::dismissAudioRecordStateWindow_);
	}

	public void dismissAudioRecordStateWindow_() {
		if (audioRecordWindow != null && audioRecordWindow.isShowing()) {
			audioRecordWindow.dismiss();
			// Nulling the window forces the next show to inflate fresh views and rebind every view
			// field.
			audioRecordWindow = null;
		}
		// The recorder listener is released even if the popup was not showing.
		audioRecorder.releaseAudioRecordListener();
	}

	@Override
	public boolean isAudioRecording() {
		// Asks the recorder itself rather than the helper's status field.
		return this.audioRecorder.isRecording();
	}

}
