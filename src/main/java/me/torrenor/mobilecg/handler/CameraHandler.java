/*
 * Singleton that drives a VoIP camera: it opens and closes the preview through the VoIP manager,
 * moves preview and decoded video frames from VoIP callbacks to registered listeners, and forwards
 * audio events. Preview frames pass through a small blocking queue drained every 20 ms on a
 * dedicated HandlerThread. Decoded frames pass through a second queue drained by a repeating
 * background task only while a call is active, and their buffers are recycled through a small
 * pool. Start, stop and delayed-stop requests are wrapped as commands and serialised by a
 * single-slot queue keyed on cameraStatus, so a request that arrives mid-operation waits and
 * replaces any earlier waiting one. A failed start, or a start that delivers no frame within three
 * seconds, can trigger a permission request, guarded by the static
 * DialogActivity.showCameraPermission flag.
 */
package me.torrenor.mobilecg.handler;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.activity.DialogActivity;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.model.SerializableMap;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipConfig;
import me.torrenor.voip.VoipImage;

public class CameraHandler implements ICamera {
	/**
	 * Lazily created singleton; getInstance_ reads it without locking, and newInstance_ creates it
	 * under the class lock.
	 */
	private static CameraHandler instance_;

	Context context;
	IConfig config;
	IVoipAndroidManager voipAndroidManager;
	ISystemActions systemActions;
	ISystemStatus systemStatus;
	private RelativeLayout previewView;
	private List<ICameraVoipDataCallback> listCameraListeners;
	IEventSender eventSender;
	List<IAudioWindCallback> listAudioListeners;
	PowerManager powerManager;
	ActivityManager activityManager;
	/**
	 * The preview and decoded queues are trimmed once they exceed this size, that is, when they
	 * already hold 3 or more frames.
	 */
	private static final int IMAGE_BUFFER_SIZE = 2;
	private static final int MAX_TRY_COUNT = 3;
	private static final int CAMERA_START_DELAY = 4000;
	/**
	 * Pool of reusable VoipImage buffers for decoded frames, filled by cacheAVoipImage and drained
	 * by getDecodeVoipImage; guarded by its own monitor.
	 */
	private List<VoipImage> decodeImageList = new ArrayList<VoipImage>();
	/**
	 * Filled by previewImage on the VoIP callback thread and drained by dispatchPreviewImages on
	 * the preview HandlerThread.
	 */
	private BlockingQueue<VoipImage> previewImageblockingQueue = new LinkedBlockingQueue<VoipImage>();
	
	/**
	 * Holds pooled copies of decoded frames; filled in decodedImage and drained by runDecode_
	 * while a call is active.
	 */
	private BlockingQueue<VoipImage> decodedImageBlockingQueue = new LinkedBlockingQueue<VoipImage>();

	/**
	 * Overwritten in initCamera from the config and sent as cpu_capacity by getPreviewParamsMap.
	 */
	private int cpuLevel = 2;
	/**
	 * Updated by setScreen and sent as codec_aspect by getPreviewParamsMap.
	 */
	private int screenAspect = 1820;

	/**
	 * Drives command serialisation: starting, stopping and delayStopping count as an operation in
	 * progress (see isCameraOperating).
	 */
	private CameraStatus cameraStatus = CameraStatus.stopped;
	/**
	 * Counts start attempts since the last successful startPreview; it is reset to 0 only on
	 * success.
	 */
	private int tryCount = 0;

	private boolean isEnableVideoEncode = false;
	/**
	 * When greater than 0, each preview frame is blurred with this value before delivery; 0 passes
	 * raw frames.
	 */
	private int blur = 0;
	/**
	 * Scratch buffer reused for blurred frames; its data is replaced by an empty array when blur
	 * is off, so the copied pixels are released.
	 */
	private VoipImage blurFrame;
	/**
	 * Reset on each startPreview; the first delivered preview frame sets it and cancels the
	 * pending no-data check.
	 */
	private boolean firstVideoDataReceived = false;
	private Handler handler_ = new Handler(Looper.getMainLooper());
	private static final int MSG_START_BLUR = 500;
	private static final int DELAY_START_BLUR = 5000;

	private VoipAndroid.VideoCallback videoCallback = new VoipAndroid.VideoCallback() {
		@Override
		public void previewImage(VoipImage image) {
			// Instead of dropping one frame, the whole queue is discarded, so the consumer resumes
			// from the newest frame after a stall; for example, with 3 frames queued they are
			// cleared and only the new frame remains.
			if (previewImageblockingQueue.size() > IMAGE_BUFFER_SIZE) {
				try {
				
					Utils.debug("CameraHandler PreviewImage exceed the max count "
							+ IMAGE_BUFFER_SIZE
							+ " currentsize: "
							+ previewImageblockingQueue.size());
					previewImageblockingQueue.clear();
					
				} catch (Exception e) {
				}
			}
			previewImageblockingQueue.add(image);
		}

		@Override
		public void decodedImage(VoipImage image) {
			// Drop the oldest decoded frame and recycle its buffer when the queue is full
			if (decodedImageBlockingQueue.size() > IMAGE_BUFFER_SIZE) {
                VoipImage voipImage = decodedImageBlockingQueue.poll();
                if(voipImage == null) {
                	Utils.debugFormat("CameraHandler decodeImage decodedImageBlockingQueue peek null");
                }
				cacheAVoipImage(voipImage);
			}
			// The frame from the VoIP side is not queued itself; its content is copied into a
			// pooled buffer, and that copy is queued only if the copy succeeds and at least one
			// camera listener is registered.
			VoipImage voipImage  = getDecodeVoipImage();
			if(systemStatus.copyFrame(image,voipImage) && listCameraListeners.size() > 0) {
				decodedImageBlockingQueue.add(voipImage);
			}
		}

		@Override
		public void localVideoChanged(boolean hasVideo) {
		}

		@Override
		public void remoteVideoChanged(boolean hasVideo) {
			// A snapshot array lets listeners be added or removed during dispatch without holding
			// the list lock.
			ICameraVoipDataCallback[] listeners = getListeners();
			for (ICameraVoipDataCallback listener : listeners) {
				listener.remoteVideoChanged(hasVideo);
			}
		}
	};

	private VoipAndroid.AudioCallback audioCallback = new VoipAndroid.AudioCallback() {

		@Override
		public void audioIsWind(boolean isWind) {
			if (listAudioListeners.size() > 0) {
				IAudioWindCallback[] listeners = getAudioListeners();
				for (IAudioWindCallback listener : listeners) {
					listener.audioIsWind(isWind);
				}
			}
		}

		@Override
		public void audioDB(int db) {
			if (listAudioListeners.size() > 0) {
				IAudioWindCallback[] listeners = getAudioListeners();
				for (IAudioWindCallback listener : listeners) {
					listener.audioDB(db);
				}
			}
		}

		@Override
		public void audioNotification(int code) {
			Utils.debug("CameraHandler audioNotification code " + code);
			processAudioNotification(code);

		}

		// Notifications are handed to a background calculation thread, so listener work and the
		// settings request do not run on the thread that delivered the callback.
		void processAudioNotification(int code) {
			BackgroundExecutor.execute(() -> {
				processAudioNotification_(code);
			}, BackgroundExecutor.ThreadType.CALCULATION);
		}

		void processAudioNotification_(int code) {
			if (listAudioListeners.size() > 0) {
				IAudioWindCallback[] listeners = getAudioListeners();
				for (IAudioWindCallback listener : listeners) {
					listener.audioNotification(code);
				}
			}
			// For codes -4 and -2, a settings request of type 2 is issued after the listeners have
			// been notified.
			if (code == -4 || code == -2) {
				systemActions.getSettingConfig(2);
			}
		}

		@Override
		public void remoteAudioChanged(boolean hasAudio) {
		}
	};

	/**
	 * Uses the looper of the thread that constructs the singleton, because no looper is passed.
	 */
	private Handler mHander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			// Turns beauty off and then stops the camera through the command queue; returning
			// false lets the Handler continue with its default handling.
			case MSG_START_BLUR:
				Utils.debug("CameraHandler handler openGaussBlur "
						+ getClass().getSimpleName());
				switchFaceBeauty(false);
				stopCamera(null);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Number of foreground polls made by handleVideoPauseDelay_ since the last handleVideoPause;
	 * polling stops at 10.
	 */
	private int checkFroegroundCount = 0;
	/**
	 * True between startCall and stopCall; runDecode_ reschedules itself only while it is set.
	 */
	private boolean calling = false;


	/**
	 * Milliseconds between preview dispatch passes and between decode passes.
	 */
	private static final int PERIOD_TIME = 20;



	/**
	 * Preview loop on the preview HandlerThread; take() blocks until a frame arrives, so the loop
	 * waits instead of spinning while no frames come in.
	 */
	private Runnable dispatchPreviewImages = new Runnable() {
		@Override
		public void run() {

			VoipImage image = null;
			try {
				image = previewImageblockingQueue.take();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (image != null) {
				VoipConfig voipConfig = voipAndroidManager.getConfig();
				// The rotation comes from the current VoIP config and depends on which camera
				// produced the frame.
				if (voipConfig != null) {
					image.rotation = image.isFrontCamera ? voipConfig.videoAngle
							: voipConfig.videoAngleBack;
				}

				// The frame is stored in SystemStatus and then read back through getLastFrame in
				// onVideoPreviewYuv, rather than passed on directly.
				systemStatus.setLastFrame(image);

				onVideoPreviewYuv();
				// The loop reschedules itself only after it has handled a frame; an interrupted
				// take leaves image null, which ends the loop until startCameraInternal_ posts it
				// again.
				mPreviewHandler.postDelayed(this, PERIOD_TIME);
			}
		}
	};

	/**
	 * Created by startPreivewThread during initCamera; it must exist before startCameraInternal_
	 * posts the dispatch loop.
	 */
	private Handler mPreviewHandler = null;
	private HandlerThread mPreviewThread = null;
	
	private Handler mDecoderHandler = null;
	private HandlerThread mDecoderThread = null;


	/**
	 * Holds at most one waiting command, because doCommand clears the list before it adds to it.
	 */
	private List<CameraCommand> commandsQueue = new ArrayList<CameraCommand>();
	private static final String DELAY_CHECK_NO_DATA_ID = "delayCheckNoData";

	/**
	 * The last command passed to CameraCommand.doCommand; doCommand asks it whether the current
	 * operation can be cancelled.
	 */
	private CameraCommand runningCommand = null;

	private CameraHandler(Context context_) {
		
		// Only the application context is kept, so the singleton does not hold on to an Activity.
		context = context_.getApplicationContext();
	}

	public static CameraHandler getInstance_(Context context) {
		return instance_ == null ? newInstance_(context) : instance_;
	}

	/**
	 * Synchronised and re-checks the field, so concurrent first calls through getInstance_ still
	 * build a single instance.
	 */
	public synchronized static CameraHandler newInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new CameraHandler(context.getApplicationContext());
			instance_.init_();
		}
		return instance_;
	}

	private void init_() {
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		initCamera();
	}

	/**
	 * Dependencies are fetched first, and the listener lists are created before setUpVoip
	 * registers the callbacks that read them; the handler threads are started last.
	 */
	void initCamera() {
		init();
		listCameraListeners = new ArrayList<>();
		listAudioListeners = new ArrayList<>();

		setUpVoip();
		blurFrame = new VoipImage();
		// Empty data marks the blur buffer as unused; onVideoPreviewYuv checks its length.
		blurFrame.data = new byte[0];

		cpuLevel = config.getCpuCapacity();

		startPreivewThread();
		startDecodeThread();
	}

	private void init() {
		config = ConfigHandler.getInstance_(context);
		voipAndroidManager = VoipAndroidManager.getInstance_(context);
		systemActions = SystemActions.getInstance_(context, this);
		systemStatus = SystemStatus.getInstance_();
		eventSender = EventSender.getInstance_();
	}

	@Override
	public void setUpVoip() {
		voipAndroidManager.initVoip(config.getUpdateConfig());
		voipAndroidManager.registerVideoCallback(videoCallback);
		voipAndroidManager.registerAudioCallback(audioCallback);

	}

	/**
	 * Default preview parameters: front camera, bitrate "128", and the current aspect and CPU
	 * level as strings.
	 */
	private Map<String, String> getPreviewParamsMap() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("camera_position", "front");
		paramsMap.put("codec_bitrate", "128");
		paramsMap.put("codec_aspect", String.valueOf((screenAspect)));
		paramsMap.put("cpu_capacity", String.valueOf(cpuLevel));
		return paramsMap;
	}

	@Override
	public void addListener(ICameraVoipDataCallback cameraListener) {
		synchronized (listCameraListeners) {
			// Adding a listener that is already registered does nothing, so each listener receives
			// each frame once.
			if (!listCameraListeners.contains(cameraListener)) {
				listCameraListeners.add(cameraListener);
			}
		}
	}

	@Override
	public void removeListener(ICameraVoipDataCallback cameraListener) {
		synchronized (listCameraListeners) {
			listCameraListeners.remove(cameraListener);
		}
	}

	@Override
	public void addAudioListenser(IAudioWindCallback audioListener) {
		synchronized (listAudioListeners) {
			if (!listAudioListeners.contains(audioListener)) {
				listAudioListeners.add(audioListener);
			}
		}
	}

	@Override
	public void removeAudioListener(IAudioWindCallback audioListener) {
		synchronized (listAudioListeners) {
			listAudioListeners.remove(audioListener);
		}
	}

	@Override
	public void switchPreview() {

	}

	@Override
	public void switchFaceBeauty(boolean on) {
		Utils.debug("CameraHandler switchBeauty " + on);
		// Turning beauty on selects the configured template index; turning it off selects mode 0.
		int index = config.getFaceBeautyTemplateIndex();
		if (on) {
		
			voipAndroidManager.setFaceBeautyMode(index);
		
		} else {
			voipAndroidManager.setFaceBeautyMode(0);

		}
	}

	private ICameraVoipDataCallback[] getListeners() {
		synchronized (listCameraListeners) {
			return listCameraListeners
					.toArray(new ICameraVoipDataCallback[0]);
		}
	}

	final IAudioWindCallback[] getAudioListeners() {
		synchronized (listAudioListeners) {
			return listAudioListeners
					.toArray(new IAudioWindCallback[0]);
		}
	}

	/**
	 * Frames reach listeners only when at least one is registered and the frame has a positive
	 * width. With blur on, the frame is copied into blurFrame and blurred there, which leaves the
	 * stored last frame untouched.
	 */
	private void onVideoPreviewYuv() {
		systemStatus
				.getLastFrame(frame -> {
					VoipImage lastFrame = (VoipImage) frame;

					if (lastFrame != null
							&& (listCameraListeners.size() > 0)
							&& lastFrame.width > 0) {

						if (blur > 0) {
							systemStatus.copyFrame(lastFrame, blurFrame);
							voipAndroidManager
									.gaussBlurImage(blurFrame, blur);

							videoPreview(blurFrame);
						} else {
							// The buffer is replaced only when it is non-empty, so no new empty
							// array is allocated for every frame.
							if (blurFrame.data.length > 0) {
								blurFrame.data = new byte[0];
							}
							videoPreview(lastFrame);
						}
					}
				});
	}

	private void videoPreview(VoipImage out) {
		// The first frame after a start cancels the three-second no-data check, so the permission
		// request is not raised.
		if (!firstVideoDataReceived) {
			firstVideoDataReceived = true;
			BackgroundExecutor.cancelAll(DELAY_CHECK_NO_DATA_ID, true);
		}
		ICameraVoipDataCallback[] listeners = getListeners();
		for (ICameraVoipDataCallback listener : listeners) {
			listener.onVoipPreviewDataCallback(out);
		}
	}

	@Override
	public void startCamera(Map<String, String> params,
			boolean isEnableVideoEncode, boolean noRetry) {
		Utils.debug("CameraHandler startCamera");
		// Runs as a command, so it waits while another camera operation is in progress; a pending
		// delayed stop is cancelled first, so its 5-second timer cannot close a camera that is
		// being reused.
		CameraCommand command = new CameraCommand(() -> {
			Utils.debug("CameraHandler begin start camera");
			cancelStopCamera();
			CameraStatus previousStatus = cameraStatus;
			cameraStatus = CameraStatus.starting;

			this.isEnableVideoEncode = isEnableVideoEncode;
			if (CameraStatus.running == previousStatus
					|| CameraStatus.delayStopping == previousStatus) {
				// The preview and its dispatch loop are still going, and the camera was reported open.
				cameraStatus = CameraStatus.running;
				doNextCommand();
			} else {
				// Otherwise a camera-on event is sent and the actual open is posted through
				// UiThreadExecutor; startCameraInternal_ then calls doNextCommand when it
				// finishes.
				eventSender.sendCameraStatusEvent(true, true);
				startCameraInternal(params);
			}
             
		});

		this.doCommand(command);
	}

	void startCameraInternal(Map<String, String> params) {
		UiThreadExecutor.runTask(() -> {
			startCameraInternal_(params);
		});
	}

	/**
	 * Any earlier no-data check is cancelled before the new attempt. The camera defaults to front,
	 * and any camera_position value other than "front" selects the back camera; for example,
	 * "back" gives false.
	 */
	void startCameraInternal_(Map<String, String> params) {
		BackgroundExecutor.cancelAll(DELAY_CHECK_NO_DATA_ID, true);

		boolean isFrontCamera = true;
		if (params != null && params.containsKey("camera_position")) {
			isFrontCamera = "front".equals(params
					.get("camera_position"));
		}
		tryCount++;
		Utils.debug("CameraHandler tryCount:" + tryCount);

		int startResult = voipAndroidManager.startPreview(isFrontCamera);
		Utils.debug("CameraHandler startResult:" + startResult);
		firstVideoDataReceived = false;

		// Results 0 and -1 are both treated as an open camera: the dispatch loop starts after 20
		// ms, and a no-data check is armed for 3000 ms.
		if (startResult == 0
				|| startResult == -1) {
			tryCount = 0;
			cameraStatus = CameraStatus.running;
			mPreviewHandler.postDelayed(dispatchPreviewImages,
					PERIOD_TIME);
			delayCheckNoData();
		} else {
			// Camera could not be opened: ask the user for the camera permission once
			if ((startResult == -2
					|| startResult == -3
					|| startResult == -4)
					&& DialogActivity.showCameraPermission == false
					&& !CallState.getInstance().isIdle()
					&& !systemStatus.isCameraForbidden()) {
				// The flag is set before the request, so a further failure or the no-data check
				// does not issue it again.
				DialogActivity.showCameraPermission = true;
				systemActions
						.getSettingConfig(1);
			}
			// Any other result leaves the camera stopped, while tryCount keeps its count.
			this.cameraStatus = CameraStatus.stopped;
		}	
		
		// Reached on both success and failure, so a command queued during the start is always run.
		this.doNextCommand();
	}
	
	void delayCheckNoData() {

		// Scheduled under DELAY_CHECK_NO_DATA_ID, so the first preview frame, a new start or a
		// stop can cancel it by id.
		BackgroundExecutor.execute(this::delayCheckNoData_, DELAY_CHECK_NO_DATA_ID, 3000, "",BackgroundExecutor.ThreadType.CALCULATION);
	}

	void delayCheckNoData_() {
		// Runs only if it was not cancelled within 3000 ms, meaning no preview frame arrived; it
		// then issues the type 1 settings request under the same conditions as a failed start.
		if (DialogActivity.showCameraPermission == false
				&& !CallState.getInstance().isIdle()
				&& !systemStatus.isCameraForbidden()) {
			DialogActivity.showCameraPermission = true;
			systemActions.getSettingConfig(1);
		}
	}

	void startCameraOnUiThread() {
		UiThreadExecutor.runTask(() -> {
			startCameraOnUiThread_();
		});
	}

	void startCameraOnUiThread_() {
		// Restarts with no params, which means the front camera, and with the encode flag from the
		// last start.
		startCamera(null, isEnableVideoEncode, false);
	}

	@Override
	public void stopCamera(VoipComplete complete, boolean useToast) {

		Utils.debug("CameraHandler stop camera start cameraStatus: " + cameraStatus);

		CameraCommand command = new CameraCommand(() -> {
			Utils.debug("CameraHandler begin to stop camera");
			// The status is marked stopping at once, so commands issued during the stop wait in
			// the queue. The stop runs on the main looper thread, directly if the caller is
			// already there and posted otherwise.
			cameraStatus = CameraStatus.stopping;
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				doStopCamera(complete, useToast);
			} else {
				doeStopCameraInUI(complete, useToast);
			}
			
		});

		this.doCommand(command);
	}

	@Override
	public void stopCamera(VoipComplete complete) {
		stopCamera(complete, true);
	}

	void doeStopCameraInUI(VoipComplete complete, boolean useToast) {

		UiThreadExecutor.runTask(() -> {
			doeStopCameraInUI_(complete, useToast);
		});
	}

	void doeStopCameraInUI_(VoipComplete complete, boolean useToast) {
		doStopCamera(complete, useToast);
	}

	void doStopCamera(VoipComplete complete, boolean useToast) {

		BackgroundExecutor.cancelAll(DELAY_CHECK_NO_DATA_ID, true);

		// Stopping an already stopped camera still completes the callback and advances the command
		// queue, without sending a camera event.
		if (cameraStatus == CameraStatus.stopped) {
			if (complete != null) {
				complete.onComplete();
			}
			Utils.debug("CameraHandler stopping||stopped");
			doNextCommand();
			return;
		}

		eventSender.sendCameraStatusEvent(false, useToast);
		// Both outcomes set the status to stopped, pass the result to the caller and run the next
		// queued command, so a failed stop does not block later commands.
		voipAndroidManager.stopPreview(new VoipComplete() {

			@Override
			public void onError(int errorCode) {
				cameraStatus = CameraStatus.stopped;
				if (complete != null) {
					complete.onError(errorCode);
				}
				doNextCommand();
			}

			@Override
			public void onComplete() {
				cameraStatus = CameraStatus.stopped;
				if (complete != null) {
					complete.onComplete();
					
				}
				Utils.debug("CameraHandler stop complete");
				
			
				doNextCommand();
				
			}
		});
		// Removes a dispatch pass that is waiting to run; this does not affect a pass already
		// blocked in take().
		mPreviewHandler.removeCallbacks(dispatchPreviewImages);
	}

	@Override
	public void setScreen(int screenAspect) {
		// The new aspect is used by later preview parameter maps, and the beauty parameters are
		// applied again.
		this.screenAspect = screenAspect;
		Utils.debugFormat("CameraHandler onVideoPreviewYuv: screenAspect=%d",
				screenAspect);
		setFaceBeautyParams();

	}

	private void setFaceBeautyParams() {
		// Does nothing unless beauty is enabled. The colour is forwarded only for the default
		// template, index 1, and -1 otherwise; the colour/light and smoothing setters are no-ops,
		// so the call that has an effect is setFaceBeautyMode with the template index.
		if (isBeautyOn()) {
			int light = config.getFaceBeautyLightLevel();
			int color = config.getFaceBeautyColorLevel();
			int epo = config.getFaceBeautyEpoLevel();
			int index = config.getFaceBeautyTemplateIndex();
            int strength = getBeautyTemplateStrength(index);
			boolean isDefault = index == 1;			

			setFaceBeautyColorAndLight(isDefault ? color : -1, light);
			setFaceBeautySmooth(epo);
			setFaceBeautyTemplate(index, strength);
		}
	}

	private String getTemplateAlias(int index) {
		// Two parallel resource arrays map an index to an alias: the position of index in the
		// first array selects the entry in the second. An index that is not found falls back to
		// position 0; for example, with indexs {3,5}, index 5 gives alias[1] and index 9 gives
		// alias[0].
		int[] indexs = (context.getResources()
				.getIntArray(R.array.solrofen_beauty_template_indexs));
		int rst = 0;
		for (int i = 0; i < indexs.length; i++) {
			if (indexs[i] == index) {
				rst = i;
				break;
			}
		}
		String[] alias = (context.getResources()
				.getStringArray(R.array.solrofen_beauty_template_alias));
		return alias[rst];

	}

	@Override
	@SuppressLint("UseSparseArrays")
	public int getBeautyTemplateStrength(int index) {
		
		// Looks up "alias=digits" in the configured template string; for example, the string
		// "ab=40" with alias "ab" gives 40. Without a match the result is 86, or 125 for index 1.
		// A null or one-character string skips the lookup and returns 86, even for index 1.
		String strength = getTemplateAlias(index);
		Matcher matcher = null;
		String strenghVal = null;
		String str = config.getFaceBeautyTemplateValue();
		int v = 86;
		if (!Utils.isNull(str) && str.length()>=2) {
			Pattern p = Pattern.compile(strength + "=(\\d+)");
			matcher = p.matcher(str);
			if (matcher.find()) {
				strenghVal = matcher.group(1);
				v = Integer.parseInt(strenghVal);
			}else{
				if (index==1){
					v=125;
				}
				
			}
		
			
		}
		return v;
	}
	@Override
	@SuppressLint("UseSparseArrays")
	public Map<String, Integer> getBeautyTemplateMap() {
		// Collects every lowercase key=digits pair; a repeated key keeps its last value, so
		// "ab=1,cd=2,ab=3" gives {ab=3, cd=2}. A null or one-character string gives an empty map.
		Map<String, Integer> map = new HashMap<String, Integer>();
		String value = config.getFaceBeautyTemplateValue();
		String key = null;
		String v = null;
		Matcher matcher = null;
		if (!Utils.isNull(value)&&value.length()>=2) {
			Pattern p = Pattern.compile("([a-z]+)=(\\d+)");
			matcher = p.matcher(value);
			while (matcher.find()) {
				key = matcher.group(1);
				v = matcher.group(2);
				map.put(key, Integer.valueOf(v));
			}

		}
		return map;
	}

	@Override
	public boolean isActive() {
		// Unlike isRunning, this excludes delayStopping.
		return cameraStatus == CameraStatus.running
				|| cameraStatus == CameraStatus.starting;
	}

	@Override
	public boolean isBeautyOn() {
		return config.isFaceBeautyEnable();
	}

	@Override
	public void setFaceBeautyColorAndLight(int color, int light) {
		// Intentionally a no-op
	}

	@Override
	public void setFaceBeautySmooth(int miniEpo) {
		// Intentionally a no-op
	}

	@Override
	public void setFaceBeautyTemplate(int index, int strength) {

		Utils.debugFormat("CameraHandler setFaceBeautyTemplate :%d %d ", index,
				strength);
		voipAndroidManager.setFaceBeautyMode(index);
	}

	private VoipImage getDecodeVoipImage() {
		// Takes the oldest pooled buffer; if the pool is empty, it returns a fresh VoipImage with
		// an empty data array.
		synchronized (decodeImageList) {
			VoipImage voipImage;
			if (decodeImageList.size() == 0) {	
				Utils.debugFormat("CameraHandler getDecodeVoipImage null");
				voipImage = new VoipImage();
				voipImage.data = new byte[0];
			} else {
				voipImage = decodeImageList
						.remove(0);
			}
			return voipImage;
		}
	}

	private void cacheAVoipImage(VoipImage voipImage) {
		// Null is ignored. The pool is capped at four: when it already holds more than 3, the
		// oldest buffer is dropped before the new one is added.
		if(voipImage!= null) {
        synchronized (decodeImageList) {
			
	
			if (decodeImageList.size() > 3) {
				decodeImageList.remove(0);
			}
			decodeImageList.add(voipImage);
		}
		
        }
		
	}

	void showPermissionSetting(int requestType, String title,
			Map<String, String> content) {
		UiThreadExecutor.runTask(() -> {
			showPermissionSetting_(requestType, title, content);
		});
	}

	void showPermissionSetting_(int requestType, String title,
			Map<String, String> content) {
		// A missing title or content resets showCameraPermission, so a later failure can raise the
		// request again. FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
		// application context, not from an Activity.
		if (title == null || content == null) {
			Utils.debug("CameraHandler PermissionSetting config get Fail");
			DialogActivity.showCameraPermission = false;
			return;
		}
		Intent intent = new Intent(context, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		SerializableMap serMap = new SerializableMap();
		serMap.setMap(content);
		bundle.putInt("dialog_type", requestType);
		bundle.putSerializable("dialog_content", serMap);
		intent.putExtras(bundle);
		context.startActivity(intent);
		// Only type 1 marks the camera permission dialog as shown.
		if (requestType == 1) {
			DialogActivity.showCameraPermission = true;
		}
	}

	@Override
	public void delayStopCamera() {
		Utils.debug("CameraHandler delayStopCamera");
		// Enters delayStopping and schedules a stop in 5000 ms under "delay_stop_camera",
		// replacing any earlier timer. The cancel override lets a later command pre-empt it:
		// doCommand cancels the timer and runs the new command at once.
		CameraCommand command = new CameraCommand(() -> {
			cameraStatus = CameraStatus.delayStopping;
			BackgroundExecutor.cancelAll("delay_stop_camera", true);
			stopCameraAfter5s();
			
		}) {
			@Override
			boolean cancel() {
				BackgroundExecutor.cancelAll("delay_stop_camera", true);
				return true;
			}
		};

		this.doCommand(command);
		
	}

	// Runs the command now, or queues it while a non-cancellable camera operation is in progress
	private void doCommand(CameraCommand command) {
		synchronized (commandsQueue) {
			// Clearing first keeps only the newest request; for example, a stop and then a start
			// issued during a slow start leave only the start waiting. Because && short-circuits,
			// cancel() is called only when an operation is in progress.
			commandsQueue.clear();
			if(isCameraOperating()&& !runningCommand.cancel()) {	
				Utils.debug("CameraHandler command add to queue");
				commandsQueue.add(command);
			}else {
				Utils.debug("CameraHandler run command");
				command.doCommand();
			}
		}
	}

	/**
	 * Called when an operation finishes, and runs the single waiting command if there is one. A
	 * command can reach doNextCommand again on the same thread while this lock is held, which
	 * works because Java monitors are reentrant.
	 */
	private void doNextCommand() {
		synchronized (commandsQueue) {

			if (commandsQueue.size() > 0) {
				CameraCommand command = commandsQueue.remove(0);
				command.doCommand();
			}
		}
	}

	void stopCameraAfter5s() {

		BackgroundExecutor.execute(this::stopCameraAfter5s_, "delay_stop_camera", 5000, "",BackgroundExecutor.ThreadType.CALCULATION);

	}

	void stopCameraAfter5s_() {
		// Runs after 5000 ms unless startCamera, another delayStopCamera or the foreground poll
		// cancels it first; the stop still goes through the command queue.
		Utils.debug("CameraHandler doStopCamera");
		stopCamera(null);
	}

	public void resetBlurFrame() {
		blurFrame.data = new byte[0];
	}

	@Override
	public void cancelStopCamera() {
		Utils.debug("CameraHandler cancelStopCamera");
		BackgroundExecutor.cancelAll("delay_stop_camera", true);
	}

	private boolean isSendtoBackground() {
		// Compares the package of the base activity in the first running task with this app's
		// package; a different package counts as being in the background.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		return !tasks.get(0).baseActivity.getPackageName().equals(
				context.getPackageName());
	}

	@Override
	public void handleVideoPause() {

		// If the app is already in the background, the camera stops now. Otherwise the foreground
		// is polled every 100 ms for about one second, and a 5-second delayed stop is also armed.
		if (isSendtoBackground()) {
			Utils.debug("CameraHandler handleVideoPause isAppForground false");
			stopCamera(null);
			return;
		}
		Utils.debug("CameraHandler handleVideoPause isAppForground true");
		checkFroegroundCount = 0;
		handleVideoPauseDelay();
		delayStopCamera();
	}

	void handleVideoPauseDelay() {

		BackgroundExecutor.execute(this::handleVideoPauseDelay_,100, BackgroundExecutor.ThreadType.CALCULATION);
		
	}

	void handleVideoPauseDelay_() {

		// Each poll increments the count; leaving the foreground cancels the delayed stop and
		// stops the camera immediately. Polling repeats while the count is below 10, which gives
		// 10 checks about 100 ms apart.
		checkFroegroundCount++;

		if (!Utils.isAppForground(context)) {
			Utils.debug("CameraHandler handleVideoPauseDelay isAppForground false");

			BackgroundExecutor.cancelAll("delay_stop_camera", true);
			stopCamera(null);
			return;
		} else {
			Utils.debug("CameraHandler handleVideoPauseDelay isAppForground true");
		}

		if (checkFroegroundCount < 10) {
			handleVideoPauseDelay();
		}

	}

	@Override
	public void startCall() {
		// Starts the decode loop; stopCall cancels any scheduled pass by its "decode_mission" id
		// and clears the flag.
		calling = true;
		runDecode();
	}

	@Override
	public void stopCall() {
		BackgroundExecutor.cancelAll("decode_mission", true);
		calling = false;
	}

	void runDecode() {

		BackgroundExecutor.execute(this::runDecode_, "decode_mission",PERIOD_TIME, "", BackgroundExecutor.ThreadType.CALCULATION);

	}
	void runDecode_() {
		VoipImage image = null;
		try {
			// take() blocks the background thread until a decoded frame arrives. After delivery
			// the buffer goes back to the pool, and the next pass is scheduled 20 ms later, but
			// only while calling is set.
			image = decodedImageBlockingQueue.take();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (image != null) {
			ICameraVoipDataCallback[] listeners = getListeners();
			for (ICameraVoipDataCallback listener : listeners) {
				listener.onVoipDecodedDataCallback(image);
			}
			cacheAVoipImage(image);
		}
		if(calling) {
			runDecode();
		}
	}


	private void startPreivewThread() {
		// The thread runs at maximum priority, and its looper backs mPreviewHandler;
		// stopPreviewThread quits this looper.
		mPreviewThread = new HandlerThread("PreviewThread");
		mPreviewThread.setPriority(Thread.MAX_PRIORITY);
		mPreviewThread.start();

		mPreviewHandler = new Handler(mPreviewThread.getLooper());
	}

    private void stopPreviewThread() {

        mPreviewThread.quit();
        mPreviewThread = null;
    }
    
    private void startDecodeThread() {
		mDecoderThread = new HandlerThread("DecodedThread");
		mDecoderThread.setPriority(Thread.MAX_PRIORITY);
		mDecoderThread.start();

		mDecoderHandler = new Handler(mDecoderThread.getLooper());
	}

    private void stopDecodeThread() {

        mDecoderThread.quit();
        mDecoderThread = null;
    }

	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

	@Override
	public boolean isRunning() {
		// True for running, delayStopping and starting, so a camera waiting on a delayed stop
		// still counts as running.
		return cameraStatus.equals(CameraStatus.running)
				|| cameraStatus.equals(CameraStatus.delayStopping) || cameraStatus.equals(CameraStatus.starting);
	}

	private boolean isCameraOperating(  ) {
		Utils.debug("CameraHandler status:" + cameraStatus);
		// Running and stopped are not operations, so new commands run immediately in those states.
		return cameraStatus == CameraStatus.starting || cameraStatus == CameraStatus.stopping
				|| cameraStatus == CameraStatus.delayStopping;
	}

    public CameraStatus getCameraStatus() {
		return cameraStatus;
	}

	/**
	 * Changes the status without going through the command queue, which also changes what
	 * isCameraOperating reports.
	 */
	public void setCameraStatus(CameraStatus cameraStatus) {
		this.cameraStatus = cameraStatus;
	}

	/**
	 * Wraps one camera operation. doCommand records the command as runningCommand before running
	 * it, so the outer doCommand can later ask it to cancel; the default cancel returns false, so
	 * queued work waits until the operation calls doNextCommand.
	 */
	class CameraCommand {
		Runnable runnable;

		public CameraCommand(Runnable runnable) {
			this.runnable = runnable;
		}

		void doCommand(){
			runningCommand = this;
			runnable.run();
		}
		


		boolean cancel() {
		
			return false;
		}
	}

	public enum CameraStatus {
		starting, running, pause, stopping, stopped,delayStopping;
	}
}
