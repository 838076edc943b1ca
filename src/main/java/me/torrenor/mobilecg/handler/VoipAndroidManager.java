/*
 * Wraps one VoipAndroid engine in an app-wide singleton that forwards calls, camera preview, MP3
 * and effect playback, audio and video messages, live streams and image blurring to it. initVoip
 * must run first: it builds the engine from a JSON config with the device CPU level added,
 * attaches a 1x1 invisible overlay window as the camera preview host, and creates the video
 * capture; most other methods do nothing or return a default while the engine is absent. Raw
 * resources are copied once into cache files before the engine plays them by path. Recording
 * methods lock the "audio_play", "audio_record" and "viberate" devices through DeviceFactory and
 * the matching stop methods unlock them. Video messages played with audio are tracked by a
 * synchronized counter plus the stored callback and file, so stopping them can send a finish
 * notification of 0 to the UI.
 */
package me.torrenor.mobilecg.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.util.AudioMessagePlayUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAudioMessagePlayUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipConfig;
import me.torrenor.voip.VoipImage;
import me.torrenor.voip.VoipStatistics;
import me.torrenor.voip.VoipVideoCapture;

/**
 * The engine, the video capture and the preview view are created once by initVoip and then kept by
 * the single shared instance, so every caller works on the same engine state.
 */
public class VoipAndroidManager implements IVoipAndroidManager {
	/**
	 * Passed as the recording mode to startRecordingAudioMessage for every audio message recorded
	 * here.
	 */
	private static final int RECORD_AUDIO_WITH_AAC = 2;
	@SuppressWarnings("unused")
	private static final int RECORD_AUDIO_WITH_OLD_VERSION = 0;
	MainApp app;

	/**
	 * Starts at 2 and is overwritten by ConfigHandler's CPU capacity each time a non-empty config
	 * is parsed; it is written into the JSON as "cpu_level".
	 */
	private int cpuLevel = 2;
	private VoipAndroid voip = null;
	/**
	 * Set by holdVideoPipeline and checked by resumeVideoPipeline; no method here sets it back to
	 * false.
	 */
	private boolean isNeedResume = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this instance, so that
	 * thread must have a Looper; the handler is passed to the engine constructor.
	 */
	private Handler handler = new Handler();
	private VoipVideoCapture voipVideoCapture = null;
	/**
	 * Number of video messages started with audio and not yet stopped; read and written only
	 * through the synchronized helpers, which keep it at 0 or above.
	 */
	private int audioPlayInVideoMessageCount = 0;
	/**
	 * True between a successful startRecordingVideoMessage and stopRecordingVideoMessage; both
	 * change it only while the engine exists.
	 */
	private boolean isRecordingShrotVideo = false;

	/**
	 * Callback of the last audio message started or set by updateAudioMessageListener;
	 * stopPlayingAudioMessage may notify it and then always clears it.
	 */
	private VoipAndroid.AudioMsgPlayerCallback audioCallback;
	/**
	 * Set only when a video message starts with audio or through updateVideoMessageListener;
	 * dropped when the audio-video count returns to 0.
	 */
	private VoipAndroid.VideoMsgPlayerCallback videoMsgPlayerCallback;
	/**
	 * Path of the last video message started with audio, used later by the stop methods that take
	 * no path.
	 */
	private String playingVideoFile; 
	
	/**
	 * Application context, so the singleton does not hold on to an Activity.
	 */
	private Context context_;

	IConfig configHandler;

	WindowManager windowManager;

	ICamera cameraHandler;

	IFileHandler fileHandler;

	IFile fileUtils;

	SpeakerHandler speakerHandler;

	INetHandler netHandler;

	IAudioMessagePlayUtils audioMessagePlayUtils;

	IEventSender eventSender;
	private static VoipAndroidManager instance_;
	private RelativeLayout previewView;
	/**
	 * Screen height divided by width, scaled by 1024, computed in setUpVoip; setLocalVideo falls
	 * back to it when given a negative aspect.
	 */
	private int aspect;

    /**
     * Private so instances come only from newInstance_, which also runs init_ right after
     * construction.
     */
    private VoipAndroidManager(Context context) {
        super();
        context_ = context.getApplicationContext();
    }
    /**
     * Reads instance_ without locking as a fast path; the synchronized newInstance_ checks again,
     * so only one instance is ever built.
     */
    public static VoipAndroidManager getInstance_(Context context) {
        if (instance_ == null) {
            return newInstance_(context);
        }
        return instance_;
    }
    /**
     * Synchronized on the class, so concurrent first calls cannot both construct and initialise an
     * instance.
     */
    public static synchronized VoipAndroidManager newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new VoipAndroidManager(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }
    /**
     * Resolves every collaborator from its own singleton using context_, which is why it runs only
     * after the constructor has set that field.
     */
    private void init_() {
        app = MainApp.getInstance();
        configHandler = ConfigHandler.getInstance_(context_);
        windowManager = ((WindowManager) context_.getSystemService(Context.WINDOW_SERVICE));
        cameraHandler = CameraHandler.getInstance_(context_);
        fileHandler = FileHandler.getInstance_(context_);
        fileUtils = FileUtils.getInstance_(context_);
        speakerHandler = SpeakerHandler.getInstance_(context_);
        netHandler = NetHandler.getInstance_(context_);
        // The plain NetHandler is replaced by a dynamic proxy from
        // NetHandlerRetryInvocationHandler that implements INetHandler, so every call through
        // netHandler goes through that invocation handler.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        audioMessagePlayUtils = AudioMessagePlayUtils.getInstance_(context_);
        eventSender = EventSender.getInstance_();
    }

	@Override
	public void initVoip(String config) {
		// Once the engine exists, later calls do nothing, so the first config given wins until
		// updateVoipConfig is called.
		if (voip == null) {

			// A null or empty config builds the engine with a null JSON object, and no CPU level
			// is injected.
			if(TextUtils.isEmpty(config)){
				this.voip = new VoipAndroid(handler, app.getApplicationContext(), null);
					
			}else{
				if(TextUtils.isEmpty(config)){
					this.voip = new VoipAndroid(handler, app.getApplicationContext(), null);
				}else{
					// The parsed config gets "cpu_level" set from the device CPU capacity,
					// replacing any value already present in the JSON.
					JSONObject jsonObject = JSONObject.parseObject(config);

					cpuLevel = configHandler.getCpuCapacity();
					jsonObject.put("cpu_level", cpuLevel);

					this.voip = new VoipAndroid(handler, app.getApplicationContext(), jsonObject);

				}	
			}
	

			if (Utils.BUILD_CONFIG_DEBUG_MODE) {
				VoipAndroid.setLogLevel(3);
			} else {
				VoipAndroid.setLogLevel(3);
			}
			// Camera frames need a view attached to a window; this layout is placed in its own
			// system window instead of any Activity, so it outlives screens.
			previewView = new RelativeLayout(app.getApplicationContext());
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			// From API 26 the window is added as TYPE_APPLICATION_OVERLAY, from API 24 as TYPE_PHONE,
			// below that as TYPE_TOAST; the window type must match what the platform accepts at
			// that level or addView fails.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}

			wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
			// 设置Window flag
			wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// A 1x1, non-focusable window stays out of the way of input focus; it starts invisible
			// and only startPreview makes it visible. Overlay windows of these types need the
			// overlay permission on newer platform levels, otherwise addView throws.
			wmParams.width = 1;
			wmParams.height = 1;
			previewView.setVisibility(View.INVISIBLE);
			// Nothing in this class removes the window again, so it stays attached for the life of
			// the process.
			windowManager.addView(previewView, wmParams);
			setUpVoip(previewView);
		}
	}
	/**
	 * Builds the capture only once; width and height come from the engine config and a zero in
	 * either is raised to 1 so CaptureParam never gets a zero size.
	 */
	private void setUpVoip(RelativeLayout view) {
		if (voipVideoCapture == null) {
			
			int width = voip.getConfig().videoWidth;
			int height = voip.getConfig().videoHeight;
			if(width == 0){
				width = 1;
			}
			
			if(height == 0){
				height =1;
			}
			
			voipVideoCapture = new VoipVideoCapture(voip, new VoipVideoCapture.CaptureParam(width,height));
			

			// screen height to width ratio, scaled by 1024
			aspect = configHandler.getScreenHeight() * 1024 / configHandler.getScreenWidth();
			// For a 1080x1920 screen the aspect is 1920*1024/1080 = 1820 after integer division;
			// it goes to voip.init together with the config CPU level and the capture.
			voip.init(voip.getConfig().cpuLevel, voipVideoCapture, aspect);
			// Audio messages default to a 60-second limit; setAudioMessageMaxDuration can change
			// it later.
			voip.setAudioMessageMaxDuration(60);
		}
	}

	/**
	 * Returns -1 when initVoip has not created the capture; otherwise shows the preview host and
	 * returns the capture's start result.
	 */
	@Override
	public int startPreview(boolean frontOrBack) {
		Utils.debug("VoipAndroidManager startPreview");
		int ret = -1;
		if (voipVideoCapture != null) {
			Utils.debug("Camera startPreview " + frontOrBack);
			previewView.setVisibility(View.VISIBLE);
			ret = voipVideoCapture.start(frontOrBack, voip.getConfig(),previewView);
		}
		return ret;
	}

	/**
	 * The completion callback runs only when a capture exists, so before initVoip it is never
	 * called.
	 */
	@Override
	public void stopPreview(VoipComplete complete) {
		Utils.debug("VoipAndroidManager stopPreview");
		if (voipVideoCapture != null) {
			Utils.debug("Camera stop ");
			previewView.setVisibility(View.INVISIBLE);
			voipVideoCapture.stop();
			if (complete != null) {
				complete.onComplete();
			}
		}
	}

	/**
	 * Restarts the capture with the other facing by stopping it first; returns -1 if no capture
	 * exists.
	 */
	@Override
	public int switchCameraFrontBack(boolean frontOrBack) {
		Utils.debug("VoipAndroidManager switchCameraFrontBack");
		int ret = -1;
		if (voipVideoCapture != null) {
			voipVideoCapture.stop();
			ret = voipVideoCapture.start(frontOrBack, voip.getConfig(),previewView);
		}
		return ret;
	}

	/**
	 * The same path is used both as the file Uri and as the key that stopMp3File(String) passes to
	 * the engine to stop this sound.
	 */
	@Override
	public void playMp3File(String filename, boolean isRemoteMix, boolean looping, boolean isCarrier) {
		Utils.debugFormat("VoipAndroidManager playMp3File:%s", filename);
		if (voip != null) {
			voip.playMp3File(null, Uri.fromFile(new File(filename)), filename, isRemoteMix, looping, isCarrier, false, false);
		}
	}

	@Override
	public void stopAllMp3Files() {
		Utils.debug("VoipAndroidManager stopAllMp3Files");
		if (voip != null) {
			voip.stopAllMp3Files();
		}
	}

	@Override
	public void stopMp3File(String filename) {
		Utils.debug("VoipAndroidManager stopMp3File");
		if (voip != null) {
			voip.stopMp3File(filename);
		}
	}

	/**
	 * Does nothing unless DeviceFactory reports the "audio_play" device available; the raw
	 * resource is copied to the cache before the engine check.
	 */
	@Override
	public void playMp3File(int id, boolean isRemoteMix, boolean looping, boolean isCarrier, VoipAndroid.MP3_TYPE mp3Type) {
		if (DeviceFactory.getDevice("audio_play").available()) {
			String file = createTempFile(id);
			Utils.debug("VoipAndroidManager playMp3File " + file);
			if (voip != null) {
				voip.playMp3File(null, Uri.fromFile(new File(file)), file, isRemoteMix, looping, isCarrier, false, false, mp3Type);
			}
		}

	}

	/**
	 * Copies the raw resource into the cache even when the engine is absent, so the file exists
	 * for later calls.
	 */
	@Override
	public void playAudioEffect(int id, boolean isMix, boolean looping, boolean synchr, float volume) {
		String file = createTempFile(id);
		Utils.debug("VoipAndroidManager playAudioEffect " + file);
		if (voip != null) {
			voip.playAudioEffect(file, isMix, looping, synchr, volume);
		}
	}

	@Override
	public void playAudioEffect(String audioPath, boolean isMix, boolean looping, boolean synchr, float volume) {
		Utils.debug("VoipAndroidManager playAudioEffect " + audioPath);
		if (voip != null) {
			voip.playAudioEffect(audioPath, isMix, looping, synchr, volume);
		}
	}

	@Override
	public void relaseAudioEffect() {
		Utils.debug("VoipAndroidManager relaseAudioEffect ");
		if (voip != null) {
			voip.releaseAudioEffect();
		}
	}

	/**
	 * Builds the same cache path createTempFile used, so the key matches the one given when this
	 * resource was started.
	 */
	@Override
	public void stopMp3File(int id) {
		Utils.debug("VoipAndroidManager stopMp3File");
		if (voip != null) {
			voip.stopMp3File(getFileInCacheFolder(id));
		}
	}

	@Override
	public void pauseMp3() {
		Utils.debug("VoipAndroidManager pauseMp3");
		if (voip != null) {
			voip.pauseMp3();
		}
	}

	@Override
	public void resumeMp3() {
		Utils.debug("VoipAndroidManager resumeMp3");
		if (voip != null) {
			voip.resumeMp3();
		}
	}

	@Override
	public void gaussBlurImage(VoipImage image, int level) {
		Utils.debug("VoipAndroidManager gaussBlurImage");
		if (voip != null) {
			voip.gaussBlurImage(image, level);
		}
	}

	/**
	 * Returns an existing cache file as is, so each resource is written at most once. Otherwise it
	 * creates the file and copies the raw resource in 128-byte chunks; any exception during
	 * creation or copy is caught and the path is still returned.
	 */
	private String createTempFile(int id) {
		FileOutputStream os = null;
		InputStream is = null;
		File mouse = null;
		try {
			mouse = new File(getFileInCacheFolder(id));
			if (mouse.exists()) {
				return mouse.getAbsolutePath();
			}
			mouse.createNewFile();
			is = app.getResources().openRawResource(id);
			os = new FileOutputStream(mouse);
			byte buf[] = new byte[128];
			int actual = 0;
			// read returns -1 at the end of the stream, and with a 128-byte buffer it never
			// returns 0, so the loop stops only at the end.
			while ((actual = is.read(buf)) > 0) {
				os.write(buf, 0, actual);
			}
		} catch (Exception e) {
		} finally {
			// Each stream is closed in its own try so a failure closing the input still lets the
			// output be closed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mouse.getAbsolutePath();
	}

	/**
	 * A resource name looks like "package:raw/ring"; the text from the last slash on ("/ring") is
	 * appended after the cache dir and a separator, with ".dat" added, so the name depends only on
	 * the resource entry name.
	 */
	private String getFileInCacheFolder(int id) {
		String resourceName = app.getApplicationContext().getResources().getResourceName(id);
		String name = resourceName.substring(resourceName.lastIndexOf("/"));

		return app.getCacheDir().getAbsolutePath() + File.separator + name + ".dat";
	}

	@Override
	public void disableAudioIO() {
		Utils.debug("VoipAndroidManager disableAudioIO");
		if (voip != null) {
			voip.disableAudioIO();
		}
	}

	/**
	 * With first set, audio IO is disabled before it is enabled, forcing a full restart instead of
	 * only enabling.
	 */
	@Override
	public void enableAudioIO(boolean first) {
		Utils.debug("VoipAndroidManager enableAudioIO");
		if (voip != null) {
			if (first) {
				voip.disableAudioIO();
			}
			voip.enableAudioIO();
		}
	}

	/**
	 * Sends the start event and locks the three devices before recording starts;
	 * stopRecordingAudioMessage must follow to unlock them, since nothing else here does.
	 */
	@Override
	public void recordAudioMessage(String file, VoipAndroid.AudioMsgRecorderCallback callback) {
		Utils.debug("VoipAndroidManager recordAudioMessage");
		if (voip != null) {
			eventSender.sendRecordAudioStart();
			DeviceFactory.getDevice("audio_play").lock();
			DeviceFactory.getDevice("audio_record").lock();
			DeviceFactory.getDevice("viberate").lock();
			voip.startRecordingAudioMessage(file, RECORD_AUDIO_WITH_AAC, callback);
		}
	}

	@Override
	public void stopRecordingAudioMessage() {
		Utils.debug("VoipAndroidManager stopRecordingAudioMessage");
		if (voip != null) {
			eventSender.sendRecordAudioStop();
			DeviceFactory.getDevice("audio_play").unlock();
			DeviceFactory.getDevice("audio_record").unlock();
			DeviceFactory.getDevice("viberate").unlock();
			voip.stopRecordingAudioMessage();
		}
	}

	/**
	 * The callback is stored even if the engine is absent. A video message still playing with
	 * audio is stopped first with stopAudio set, which lowers the count and sends its UI a finish
	 * of 0.
	 */
	@Override
	public void startPlayingAudioMessage(String file, VoipAndroid.AudioMsgPlayerCallback callback) {
		Utils.debug("VoipAndroidManager1 startPlayingAudioMessage speaker: " + isUseEarpiece());
		this.audioCallback = callback;
		if (videoMsgPlayerCallback != null && !TextUtils.isEmpty(playingVideoFile)) {
			stopPlayingVideoMessage(playingVideoFile, true, true, videoMsgPlayerCallback);
		}
		if (voip != null) {
			eventSender.sendAudioPlayStart();
			voip.startPlayingAudioMessage(null, file, callback, isUseEarpiece());
		}
	}

	/**
	 * With refreshButton, the stored callback gets a 0 notification so its UI can reset; the
	 * stored callback is cleared in every case.
	 */
	@Override
	public void stopPlayingAudioMessage(boolean refreshButton) {
		Utils.debug("VoipAndroidManager stopPlayingAudioMessage");
		if (voip != null) {
			voip.stopPlayingAudioMessage();
		}
		if (refreshButton) {
			if (audioCallback != null) {
				audioCallback.audioMsgPlayerNotify(0);
			}
		}
		audioCallback = null;
	}

	/**
	 * Returns 0 when the engine is absent, the same value used here for any unknown duration.
	 */
	@Override
	public int getAudioMessageDuration(String file) {
		Utils.debug("VoipAndroidManager getAudioMessageDuration");
		if (voip != null) {
			return voip.getAudioMessageDuration(file);
		}
		return 0;
	}
	@Override
	public int getVideoMessageDuration(String file) {
		if (voip != null) {
			return voip.getVideoMessageDuration(file);
		}
		return 0;
	}

	/**
	 * Order matters: the call is opened with an empty callee and id 0, then the 16000 Hz audio
	 * pipeline, then the video pipeline, then the camera handler. The VideoParameter flag is the
	 * inverse of videoOnly.
	 */
	@Override
	public void startCall(boolean gameMode, boolean videoOnly, int bitrate, String audioFcp, String videoFcp) {
		Utils.debug("VoipAndroidManager call");
		if (voip != null) {
			voip.startCall("", audioFcp, videoFcp, 0, "", true);
			voip.startAudioPipeline(null, new VoipAndroid.AudioParameter(16000, gameMode, false), false);
			voip.startVideoPipeline(new VoipAndroid.VideoParameter(bitrate, videoOnly ? false : true), null);
			cameraHandler.startCall();
		}
	}

	/**
	 * Opens the call with the "group" callee and the caller's inner id; the third AudioParameter
	 * flag is the inverse of liveMode.
	 */
	@Override
	public void startGroupVideoCall(boolean gameMode, boolean videoOnly, boolean liveMode, int bitrate, String remote,
			int myInnerId, String audioFcp, String videoFcp) {
		Utils.debug("VoipAndroidManager startGroupVideoCall");
		if (voip != null) {
			voip.startCall("group", audioFcp, videoFcp, myInnerId, "", true);
			voip.startAudioPipeline(null, new VoipAndroid.AudioParameter(16000, gameMode, liveMode ? false : true), false);
			voip.startVideoPipeline(new VoipAndroid.VideoParameter(bitrate, videoOnly ? false : true), null);
			cameraHandler.startCall();
		}
	}

	/**
	 * The callee comes from the call type and the client-push flag from LiveState; the video
	 * pipeline also gets a LiveVideoParameter built from fixed values and agentInOutHome.
	 */
	@Override
	public void startLiveCall(int callType, boolean videoOnly, boolean liveMode, int bitrate,
			String audioFcp, String videoFcp, int myInnerId, String profile, boolean agentInOutHome) {
		Utils.debug("VoipAndroidManager startLiveCall");
		if (voip != null) {
			String callee = getLiveRemote(callType);
			boolean isLiveClientPush = LiveState.getInstance().getLiveVideoInfo().isClientPush();
			voip.startCall(callee, audioFcp, videoFcp, myInnerId, profile, isLiveClientPush);
			voip.startAudioPipeline(null, new VoipAndroid.AudioParameter(16000, false, liveMode ? false : true), false);
			voip.startVideoPipeline(new VoipAndroid.VideoParameter(bitrate, videoOnly ? false : true), new VoipAndroid.LiveVideoParameter(true,
					true, 0.5f, 0.0625f, 0.0625f, 0, 0, agentInOutHome));
			cameraHandler.startCall();
		}
	}

	/**
	 * Type 5 maps to "live_host" and 6 to "live_guest"; any other type yields null as the callee.
	 */
	private String getLiveRemote(int callType) {
		String remote = null;
		switch (callType) {
		case 5:
			remote = "live_host";
			break;
		case 6:
			remote = "live_guest";
			break;
		}
		return remote;
	}

	/**
	 * Applies the same flag to both video and audio, video first.
	 */
	@Override
	public void setReceiveOnly(boolean on) {
		setVideoRecvOnly(on);
		setAudioRecvOnly(on);
	}

	private void setVideoRecvOnly(boolean on) {
		Utils.debug("CallService setVideoRecvOnly " + on);
		if (voip != null) {
			voip.setVideoRecvOnly(on);
		}
	}

	@Override
	public void setAudioRecvOnly(boolean on) {
		Utils.debug("CallService setAudioRecvOnly " + on);
		if (voip != null) {
			voip.setAudioRecvOnly(on);
		}
	}

	@SuppressWarnings("unused")
	private int getMinBitrate() {
		String minBitrate = PreferenceManager.getDefaultSharedPreferences(app).getString("key_bitrate_low", "32");
		int bitrate = 32;
		try {
			bitrate = Integer.parseInt(minBitrate);
		} catch (Exception e) {
		}
		return bitrate;
	}

	@SuppressWarnings("unused")
	private int getMaxBitrate() {
		String maxBitrate = PreferenceManager.getDefaultSharedPreferences(app).getString("key_bitrate_high", "512");
		int bitrate = 32;
		try {
			bitrate = Integer.parseInt(maxBitrate);
		} catch (Exception e) {
		}
		return bitrate;
	}

	@Override
	public void stopCall() {
		Utils.debug("VoipAndroidManager stopCall");
		if (voip != null) {
			voip.stopCall();
			// The camera handler is told to stop only when the engine exists, matching how the
			// start methods called it.
			cameraHandler.stopCall();
		}
	}

	@Override
	public void setQosParamter(String paramter) {
		Utils.debug("VoipAndroidManager seqQosParamter:" + paramter);
		if (voip != null) {
			voip.setQosParam(paramter);
		}
	}

	@Override
	public void holdVideoPipeline() {
		Utils.debug("VoipAndroidManager holdVideoPipeline");
		if (voip != null) {
			voip.holdVideoPipeline();
			isNeedResume = true;
		}
	}

	@Override
	public void resumeVideoPipeline() {
		Utils.debug("VoipAndroidManager resumeVideoPipeline");
		// Resuming is ignored until at least one hold has happened through holdVideoPipeline.
		if (voip != null && isNeedResume) {
			voip.resumeVideoPipeline();
		}
	}

	@Override
	public void setUseEarpiece(boolean useEarpiece) {
		Utils.debug("VoipAndroidManager setUseEarpiece");
		if (voip != null) {
			voip.setUseEarpiece(useEarpiece);
		}
	}

	@Override
	public void registerAudioCallback(VoipAndroid.AudioCallback ac) {
		Utils.debug("VoipAndroidManager registerAudioCallback");
		if (voip != null) {
			voip.registerAudioCallback(ac);
		}
	}

	@Override
	public void registerVideoCallback(VoipAndroid.VideoCallback vc) {
		Utils.debug("VoipAndroidManager registerVideoCallback");
		if (voip != null) {
			voip.registerVideoCallback(vc);
		}
	}

	@Override
	public void setFaceBeautyMode(int mode) {
		Utils.debug("VoipAndroidManager setFaceBeautyMode");
		if (voip != null) {
			voip.setFaceBeautyMode(mode);
		}
	}

	@Override
	public void setFaceBeautyLightAndColor(int light, int color) {
		Utils.debug("VoipAndroidManager setFaceBeautyLightAndColor");
		if (voip != null) {
			voip.setFaceBeautyLightAndColor(light, color);
		}
	}

	@Override
	public void setFaceBeautyTemplateStrength(int strength) {
		Utils.debug("VoipAndroidManager setFaceBeautyTemplateStrength");
		if (voip != null) {
			voip.setFaceBeautyTemplateStrength(strength);
		}
	}

	/**
	 * The strength is divided by 4 with integer division before it reaches the engine, so 10
	 * becomes 2 and 3 becomes 0.
	 */
	@Override
	public void setFaceBeautyStrength(int strength) {
		Utils.debug("VoipAndroidManager setFaceBeautyStrength");
		if (voip != null) {
			voip.setFaceBeautyStrength(strength / 4);
		}
	}

	@Override
	public void setGaussBlur(boolean srcOrDes, int level) {
		Utils.debug("VoipAndroidManager setGaussBlur");
		if (voip != null) {
			voip.setGaussBlur(srcOrDes, level);
		}
	}

	@Override
	public void setBluetooth(boolean on) {
		Utils.debug("VoipAndroidManager setBluetooth");
		if (voip != null) {
			voip.setBluetooth(on);
		}
	}

	@Override
	public VoipStatistics getStatistics() {
		Utils.debug("VoipAndroidManager getStatistics");
		if (voip != null) {
			return voip.getStatistics();
		} else {
			return null;
		}
	}

	@Override
	public void gaussBlurImagePart(VoipImage voipImage, int level, int x, int y, int widthInPixel, int heightInPixel) {
		if (voip != null) {
			voip.gaussBlurImagePart(voipImage, level, x, y, widthInPixel, heightInPixel);
		}
	}

	/**
	 * Catches any Throwable from the engine, errors included, and returns null then, as it does
	 * when the engine is absent.
	 */
	@Override
	public Bitmap createBitmapWithVoipImage(VoipImage voipImage) {
		Bitmap bitmap = null;
		try {
			if (voip != null) {
				bitmap = voip.createBitmapWithVoipImage(voipImage);
			} else {
				Utils.debug("VoipAndroidManager createBitmapWithVoipImage");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void setGameMode(boolean gameMode) {
		Utils.debug("VoipAndroidManager setGameMode");
		if (voip != null) {
			voip.setGameMode(gameMode);
		}
	}

	/**
	 * Skipped when the engine is absent or the config is empty; otherwise "cpu_level" is refreshed
	 * from the CPU capacity before the update.
	 */
	@Override
	public void updateVoipConfig(String voipConfig) {
		if (voip == null || TextUtils.isEmpty(voipConfig)) {
			Utils.debug("VoipAndroidManager updateVoipConfig but voip is null");
			return;
		}
		JSONObject jsonObject = JSONObject.parseObject(voipConfig);

		cpuLevel = configHandler.getCpuCapacity();
		jsonObject.put("cpu_level", cpuLevel);
		updateVoipConfig(jsonObject);
	}

	/**
	 * After the engine takes the new config, an existing capture gets its width and height re-read
	 * from the updated config.
	 */
	private void updateVoipConfig(JSONObject jsonObject) {

		voip.updateConfig(jsonObject);

		if (voipVideoCapture != null) {
			Utils.debug("VoipAndroidManager updateVoipConfig " + jsonObject + "  videoAngle: " + voip.getConfig().videoAngle);
			voipVideoCapture.updateParams(new VoipVideoCapture.CaptureParam(voip.getConfig().videoWidth,voip.getConfig().videoHeight));
		}

	}

	/**
	 * Reads the engine without a null check, so it requires initVoip to have run.
	 */
	@Override
	public VoipConfig getConfig() {
		return voip.getConfig();
	}

	@Override
	public void gaussBlurARGB(byte[] argb, int level, int width, int height, int left, int top, int right,
			int bottom) {
		if (voip != null) {
			voip.gaussBlurARGB(argb, level, width, height, left, top, right, bottom);
		}
	}

	@Override
	public void setQosParam(String para) {
		if (voip != null) {
			voip.setQosParam(para);
		}
	}

	/**
	 * Uses the capture directly, so resume and pause require initVoip to have created it.
	 */
	@Override
	public void resume() {
		voipVideoCapture.resume();
	}

	@Override
	public void pause() {
		voipVideoCapture.pause();
	}

	@Override
	public void setAudioMessageMaxDuration(int seconds) {
		if (voip != null) {
			voip.setAudioMessageMaxDuration(seconds);
		}
	}

	@Override
	public void muteMicrophone() {
		if (voip != null) {
			voip.muteMicrophone();
		}
	}

	@Override
	public void unmuteMicrophone() {
		if (voip != null) {
			voip.unmuteMicrophone();
		}
	}

	@Override
	public void unmuteSpeaker() {
		if (voip != null) {
			voip.unmuteSpeaker();
		}
	}

	@Override
	public void muteSpeaker() {
		if (voip != null) {
		    voip.muteSpeaker();
		}
	}
	
	@Override
	public void muteVoice() {
		if (voip != null) {
		    voip.muteVoice();
		}
	}
	
	@Override
	public void unMuteVoice() {
		if (voip != null) {
		    voip.unmuteVoice();
		}
	}

	/**
	 * Sends the start event and locks the same three devices as audio recording;
	 * stopRecordingVideoMessage unlocks them and clears the recording flag.
	 */
	@Override
	public void startRecordingVideoMessage(String videoPath, VoipAndroid.VideoMsgRecorderCallback callback) {
		if (voip != null) {
			eventSender.sendRecordVideoStart();
			DeviceFactory.getDevice("audio_play").lock();
			DeviceFactory.getDevice("audio_record").lock();
			DeviceFactory.getDevice("viberate").lock();

			voip.startRecordingVideoMessage(videoPath, callback);
			isRecordingShrotVideo = true;
		}
	}

	/**
	 * When Utils.isNull accepts the path, the callback gets -2 and nothing plays. With audio, the
	 * count goes up, the callback and path are stored, the audio message player is stopped and a
	 * play-start event is sent before the engine starts playback.
	 */
	@Override
	public void startPlayingVideoMessage(String videoPath,boolean withAudio, VoipAndroid.VideoMsgPlayerCallback callback) {
		Utils.debugFormat("##### VoipAndroidManager1 startPlayingVideoMessage audioPlayInVideoMessageCount %d, withAudio %d , speaker: %s filename: %s", audioPlayInVideoMessageCount,withAudio?1:0,isUseEarpiece(),videoPath);
		if (voip != null) {
			if (Utils.isNull(videoPath)) {
				callback.videoMsgPlayerNotify(videoPath, -2);
			} else {
				
				if (withAudio) {
					increaseAudioPlayInVideoMessageCount();
					this.videoMsgPlayerCallback = callback;
					audioMessagePlayUtils.stopPlay();
					playingVideoFile = videoPath;
				}
				if(withAudio){
					
					eventSender.sendVideoPlayStart();
				}
				voip.startPlayingVideoMessage(null, videoPath, withAudio, callback, isUseEarpiece());
			}			
		}
	}



	@Override
	public void stopRecordingVideoMessage() {
		Utils.debug("voipandroidmanager - stopRecordingVideoMessage");

		if (voip != null) {
			eventSender.sendRecordVideoStop();
			DeviceFactory.getDevice("audio_play").unlock();
			DeviceFactory.getDevice("audio_record").unlock();
			DeviceFactory.getDevice("viberate").unlock();
			voip.stopRecordingVideoMessage();
			isRecordingShrotVideo = false;
		}
	}



	@Override
	public void setVideoMessageMaxDuration(int seconds) {
		if (voip != null) {
			voip.setVideoMessageMaxDuration(seconds);
		}

	}

	/**
	 * After the engine stops the video, a stored callback gets a finish of 0 when stopAudio is set
	 * and the count is above 0. For example, two audio videos make the count 2; stopping one
	 * notifies and leaves 1; stopping the other notifies, leaves 0 and drops the callback.
	 */
	@Override
	public void stopPlayingVideoMessage(String videoPath, boolean showFirstFrameAfterFinish,boolean stopAudio, VoipAndroid.VideoMsgPlayerCallback callback) {
		if (voip != null) {
			voip.stopPlayingVideoMessage(videoPath, showFirstFrameAfterFinish, stopAudio, callback);
			Utils.debugFormat("###### VoipAndroidManager stopPlayingVideoMessage audioPlayInVideoMessageCount %d, stopAudio: %s filename: %s", getAudioPlayInVideoMessageCount(),stopAudio,videoPath);
			if (needMockFinishNotify(stopAudio)) {
				if (videoMsgPlayerCallback != null) {
					Utils.debugFormat("VoipAndroidManager stopPlayingVideoMessage also stop ui");
					videoMsgPlayerCallback.videoMsgPlayerNotify(videoPath, 0);
				}
			}
			if (stopAudio && getAudioPlayInVideoMessageCount() > 0) {
				decreaseAudioPlayInVideoMessageCount();
			}
			
			if (getAudioPlayInVideoMessageCount() == 0) {
				videoMsgPlayerCallback = null;
			}
		}
	}

	/**
	 * True only when audio is being stopped, at least one video with audio is counted and a
	 * callback is stored.
	 */
	private boolean needMockFinishNotify(boolean stopAudio) {
		return stopAudio && getAudioPlayInVideoMessageCount() > 0 && videoMsgPlayerCallback != null;
	}

	@Override
	public void stopAllPlayingVideoMessage() {
		stopAllPlayingVideoMessage(false);
	}

	/**
	 * The stored callback, if any, gets one finish of 0 for the remembered file and is dropped;
	 * the count is then reset to 0 whatever it was.
	 */
	@Override
	public void stopAllPlayingVideoMessage(boolean clear) {
		if (voip != null) {
			voip.stopAllPlayingVideoMessage(clear);
			Utils.debugFormat("VoipAndroidManager stopAllPlayingVideoMessage audioPlayInVideoMessageCount %d", getAudioPlayInVideoMessageCount());
			if (needMockFinishNotify(true)) {
				if (videoMsgPlayerCallback != null) {
					videoMsgPlayerCallback.videoMsgPlayerNotify(playingVideoFile, 0);
					videoMsgPlayerCallback = null;
				}
			}
			resetAudioPlayInVideoMessageCount();
		}
	}
	/**
	 * Stops the remembered file with its audio and no caller callback, so only the stored callback
	 * can be notified.
	 */
	@Override
	public void stopPlayingVideoMessage() {
		if (voip != null && playingVideoFile != null) {
			stopPlayingVideoMessage(playingVideoFile, true, true, null);
		}		
	}

	@Override
	public VoipAndroid.VideoMsgPlayerCallback getVideoMsgPlayerCallback() {
		return videoMsgPlayerCallback;
	}

	@Override
	public void restartAllPlayingVideoMessage() {
		if (voip != null) {
			voip.restartAllPlayingVideoMessage();
		}
	}

	@Override
	public void updateAudioMessageListener(VoipAndroid.AudioMsgPlayerCallback callback) {
		this.audioCallback	= callback;
	}

	/**
	 * Replaces the stored callback and lowers the count by one, floored at 0.
	 */
	@Override
	public void updateVideoMessageListener(VoipAndroid.VideoMsgPlayerCallback callback) {
		decreaseAudioPlayInVideoMessageCount();
		videoMsgPlayerCallback = callback;
	}

	private synchronized void increaseAudioPlayInVideoMessageCount() {
		audioPlayInVideoMessageCount++;
	}

	/**
	 * The else branch keeps the count at 0 when it is already at or below 0.
	 */
	private synchronized void decreaseAudioPlayInVideoMessageCount() {
		if (audioPlayInVideoMessageCount > 0) {
			audioPlayInVideoMessageCount--;
		} else {
			audioPlayInVideoMessageCount = 0;
		}
	}

	private synchronized int getAudioPlayInVideoMessageCount() {
		return audioPlayInVideoMessageCount;
	}
	private synchronized void resetAudioPlayInVideoMessageCount() {
		audioPlayInVideoMessageCount = 0 ;
	}
	
	@Override
	public Bitmap createBitmapWithVoipImage(VoipImage voipImage, byte[] yuvData, byte[] rgbData, Bitmap defaultBmp) {
		return voip != null ? voip.createBitmapWithVoipImage(voipImage, yuvData, rgbData, defaultBmp) : null;
	}

	@Override
	public boolean isRecordingShortVideo() {
		return isRecordingShrotVideo;
	}

	/**
	 * When no call is active, all MP3 playback stops and audio IO is disabled; the result is true
	 * either way.
	 */
	@Override
	public boolean handleGoBackToDesktop() {
		if (CallState.getInstance().isIdle()) {
			stopAllMp3Files();
			disableAudioIO();
			return true;
		} else {
			return true;
		}
	}

	@Override
	public void clearAllPlayingVideo() {
		stopAllPlayingVideoMessage(true);
	}

	/**
	 * The earpiece is used exactly when the config says the loudspeaker is off.
	 */
	private boolean isUseEarpiece() {
		return !configHandler.isLoudSpeaker();
	}

	@Override
	public boolean createAvatarImageWithPicture(String modelFile, String picture, String pictureDetectFile,
			String resultDir, String specificModelFolder) {
		// Static engine call, so it works even before initVoip.
		return VoipAndroid.createAvatarImageWithPicture(modelFile, picture, pictureDetectFile, resultDir, specificModelFolder);
	}

	@Override
	public int prepareRecordingVideoMessage(boolean needAvatarInterface,  String modelPath, String imagePath) {
		// Returns -1 when the engine is absent; otherwise the engine's own result.
		return voip != null ? voip.prepareRecordingVideoMessage(needAvatarInterface,  modelPath, imagePath) : -1;
	}

	@Override
	public void changeAvatarTemplate(String imagePath) {
		if (voip != null) {
			voip.changeAvatarTemplate(imagePath);
		} 
	}

	@Override
	public void unprepareRecordingVideoMessage() {
		if (voip != null) {
			voip.unprepareRecordingVideoMessage();
		} 
	}

	@Override
	public void resetSpecialAudioDevice() {
	    if (voip != null) {
	        voip.resetSpecialAudioDevice(isUseEarpiece());
		} 
	}

	@Override
	public void setLocalVideo(VoipAndroid.WindowSizeLevel level, int aspect) {
		Utils.debugFormat("CallService setLocalVideo %s,%d", level.toString(),aspect);
		if (voip != null) {
		    // A negative aspect means use the screen aspect computed in setUpVoip; 0 and above are
		    // passed through unchanged.
		    voip.setLocalWindow(level, aspect < 0 ? this.aspect:aspect);
		}
	}

	@Override
	public void setRemoteVideo(VoipAndroid.WindowSizeLevel level) {
		Utils.debug("CallService setRemoteVideo " + level);
		if (voip != null) {
            voip.setRemoteWindow(level);
		}
	}

	@Override
	public void performerJoinInGroupCall(int id) {
		Utils.debugFormat("CallService performerJoinInGroupCall %d", id);
		if (voip != null) {
            voip.performerJoinInGroupCall(id);
		}
	}

	@Override
	public void performerQuitGroupCall(int id) {
		Utils.debugFormat("CallService performerQuitGroupCall %d", id);
		if (voip != null) {
            voip.performerQuitGroupCall(id);
		}
	}

	/**
	 * Returns true only when the engine exists and Utils.isNull rejects the URL; true means the
	 * play request was issued, not that streaming has begun.
	 */
	@Override
	public boolean startLiveVideo(Activity activity, String rmtpUrl, VoipAndroid.StreamMediaPlayerCallback streamMediaPlayerCallback) {
		boolean ret = false;
		Utils.debugFormat("CallService createAndJoinChatRoom %s", rmtpUrl);
		if (voip != null && !Utils.isNull(rmtpUrl)) {
			voip.startPlayingStreamMedia(activity, rmtpUrl, 2500, streamMediaPlayerCallback, isUseEarpiece());
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns true under the same conditions as startLiveVideo, after asking the engine to stop
	 * that stream.
	 */
	@Override
	public boolean stopLiveVideo(String rmtpUrl) {
		boolean ret = false;
		Utils.debugFormat("CallService stopLiveVideo %s", rmtpUrl);
		if (voip != null && !Utils.isNull(rmtpUrl)) {
			voip.stopPlayingStreamMedia(rmtpUrl);
			ret = true;
		}
		
		return ret;
	}
	@Override
	public void setVideoCaptureRotationOffset(int offset) {
		Utils.debugFormat("CallService setVideoCaptureRotationOffset offset:%s", offset);
		// Ignored until initVoip has created the capture.
		if (voipVideoCapture != null) {
			voipVideoCapture.setRotationOffset(offset);
		} 
	}
}
