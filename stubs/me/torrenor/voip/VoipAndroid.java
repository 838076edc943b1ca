// Stand-in for the outside me.torrenor.voip media engine (capture, codecs, audio I/O, beauty, RTMP; native
// underneath, not available). Plain Java: it keeps what it is told, sends synthetic YUV frames to the
// registered callbacks on a daemon timer, and records messages as silent AAC (ADTS) files.
package me.torrenor.voip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stores most settings in fields and does nothing further with them, while the video pipeline,
 * live streams, message recording and message playback each run as a repeating task on the one
 * engine thread. Each such task is held as a ScheduledFuture that the matching stop, hold or
 * finish call cancels. The blur and bitmap methods do real pixel work on the caller's arrays, and
 * message durations are read back from the ADTS headers that recording writes.
 */
public class VoipAndroid {
    /** One video frame every 66 ms, about 15 frames a second. */
    static final int FRAME_MS = 66;
    /** Messages are AAC-LC, mono, 16 kHz: 1024 samples, so 64 ms, per ADTS frame. */
    private static final int AAC_RATE = 16000;
    private static final int AAC_FRAME_MS = 1024 * 1000 / AAC_RATE;
    private static final int CODEC_AAC = 2;
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
            11025, 8000, 7350};
    /** One 11-byte ADTS frame: header (LC, 16 kHz, mono, no CRC) and a silent single-channel element. */
    private static final byte[] SILENT_AAC_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x01, 0x7F, (byte) 0xFC,
            0x01, 0x18, 0x20, 0x07};

    public interface VideoCallback {
        void previewImage(VoipImage image);

        void decodedImage(VoipImage image);

        void localVideoChanged(boolean hasVideo);

        void remoteVideoChanged(boolean hasVideo);
    }

    public interface AudioCallback {
        void audioIsWind(boolean isWind);

        void audioDB(int db);

        void audioNotification(int code);

        void remoteAudioChanged(boolean hasAudio);
    }

    /** code: 0 started, -4 maximum length reached (recording ended), other negatives failed. */
    public interface AudioMsgRecorderCallback {
        void audioMsgRecorderNotify(int code);

        /** Recorded bytes as they come; the file's first block comes last, with isBegin set. */
        void audioMsgData(byte[] data, int size, boolean isBegin);
    }

    /** code: 0 played to the end, negative failed. */
    public interface AudioMsgPlayerCallback {
        void audioMsgPlayerNotify(int code);
    }

    /** code: 0 the sound played to the end, -1 the file cannot be played. */
    public interface VideoMsgPlayerCallback {
        void videoMsgPlayerNotify(String file, int code);

        void videoMsgDecodedImage(VoipImage image);
    }

    /** code: as for AudioMsgRecorderCallback. */
    public interface VideoMsgRecorderCallback {
        void videoMsgRecorderNotify(int code);
    }

    /** code: 0 when the stream has buffered and its frames start. */
    public interface StreamMediaPlayerCallback {
        void streamMediaPlayerNotify(String url, int code);
    }

    public static class AudioParameter {
        final int sampleRate;
        final boolean gameMode;
        final boolean conference;

        public AudioParameter(int sampleRate, boolean gameMode, boolean conference) {
            this.sampleRate = sampleRate;
            this.gameMode = gameMode;
            this.conference = conference;
        }
    }

    public static class VideoParameter {
        final int bitrate;
        final boolean sendVideo;

        public VideoParameter(int bitrate, boolean sendVideo) {
            this.bitrate = bitrate;
            this.sendVideo = sendVideo;
        }
    }

    /** Live layout: push and mix flags, small-window scale and margins, position, host at home. */
    public static class LiveVideoParameter {
        final boolean push;
        final boolean mix;
        final float scale;
        final float marginX;
        final float marginY;
        final int x;
        final int y;
        final boolean agentInOutHome;

        public LiveVideoParameter(boolean push, boolean mix, float scale, float marginX, float marginY, int x, int y,
                                  boolean agentInOutHome) {
            this.push = push;
            this.mix = mix;
            this.scale = scale;
            this.marginX = marginX;
            this.marginY = marginY;
            this.x = x;
            this.y = y;
            this.agentInOutHome = agentInOutHome;
        }
    }

    public enum WindowSizeLevel { SMALL, MEDIUM, LARGE }

    public enum MP3_TYPE { MUSIC, NOTIFICATION, RINGTONE }

    /** Config of the newest engine, which getVoipSdp describes. */
    private static volatile VoipConfig currentConfig = new VoipConfig();

    /** The engine thread: all timers run here, and message state is only touched here. */
    final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "voip-engine");
            thread.setDaemon(true);
            return thread;
        }
    });
    volatile VideoCallback videoCallback;
    private volatile AudioCallback audioCallback;
    private final VoipConfig config = new VoipConfig();
    private final VoipStatistics statistics = new VoipStatistics();
    private int screenAspect;

    // call
    private String remote;
    private String audioFcp;
    private String videoFcp;
    private int myInnerId;
    private String profile;
    private boolean clientPush;
    private AudioParameter audioParameter;
    private VideoParameter videoParameter;
    private LiveVideoParameter liveVideoParameter;
    private ScheduledFuture<?> decoding;
    private boolean videoHeld;
    private final Set<Integer> performers = new CopyOnWriteArraySet<Integer>();
    private boolean videoRecvOnly;
    private boolean audioRecvOnly;
    private String qosParam;
    private boolean gameMode;
    private WindowSizeLevel localWindow;
    private int localAspect;
    private WindowSizeLevel remoteWindow;

    // audio I/O and sounds
    private boolean audioIOEnabled;
    private boolean useEarpiece;
    private boolean bluetooth;
    private boolean microphoneMuted;
    private boolean speakerMuted;
    private boolean voiceMuted;
    private final Map<String, MP3_TYPE> mp3Files = new ConcurrentHashMap<String, MP3_TYPE>();
    private boolean mp3Paused;
    private String audioEffect;

    // beauty
    private int faceBeautyMode;
    private int faceBeautyLight;
    private int faceBeautyColor;
    private int faceBeautyTemplateStrength;
    private int faceBeautyStrength;
    private boolean gaussBlurSrc;
    private int gaussBlurLevel;
    private String avatarModel;
    private String avatarImage;

    // messages: the fields below the max durations are touched on the engine thread only
    private volatile int audioMessageMaxSeconds = 60;
    private volatile int videoMessageMaxSeconds = 60;
    private Recording recording;
    private ScheduledFuture<?> audioMessagePlaying;
    private final Map<String, Playback> videoMessages = new HashMap<String, Playback>();
    private final Map<String, ScheduledFuture<?>> streams = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    public VoipAndroid(Handler handler, Context context, JSONObject config) {
        currentConfig = this.config;
        if (config != null) {
            updateConfig(config);
        }
    }

    public static void setLogLevel(int level) {
        VoipLog.level = level;
    }

    /** The audio and the video description of this engine, built from its config. */
    public static String[] getVoipSdp() {
        VoipConfig c = currentConfig;
        return new String[]{
                "m=audio aac/" + AAC_RATE + "/1 frame=" + c.getFrameSize(AAC_RATE) + " device=" + c.audioDevice
                        + " hw=" + c.hardwareSampleRate,
                "m=video i420/" + c.videoWidth + "x" + c.videoHeight + " fps=" + (1000 / FRAME_MS) + " cpu=" + c.cpuLevel};
    }

    /** Copies the picture into resultDir as the avatar image; false if the model or picture is missing. */
    public static boolean createAvatarImageWithPicture(String modelFile, String picture, String pictureDetectFile,
                                                       String resultDir, String specificModelFolder) {
        File source = new File(picture);
        if (!new File(modelFile).isFile() || !source.isFile()) {
            return false;
        }
        File dir = new File(resultDir);
        dir.mkdirs();
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(dir, source.getName()))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public VoipConfig getConfig() {
        return config;
    }

    public void init(int cpuLevel, VoipVideoCapture capture, int aspect) {
        config.cpuLevel = cpuLevel;
        screenAspect = aspect;
    }

    /** Takes the snake_case keys it knows ("video_width", "cpu_level", ...); others are left alone. */
    public void updateConfig(JSONObject json) {
        config.videoWidth = intValue(json, "video_width", config.videoWidth);
        config.videoHeight = intValue(json, "video_height", config.videoHeight);
        config.cpuLevel = intValue(json, "cpu_level", config.cpuLevel);
        config.videoAngle = intValue(json, "video_angle", config.videoAngle);
        config.videoAngleBack = intValue(json, "video_angle_back", config.videoAngleBack);
        config.audioDevice = intValue(json, "audio_device", config.audioDevice);
        config.hardwareSampleRate = intValue(json, "hardware_sample_rate", config.hardwareSampleRate);
        config.audioRecordingPreset = intValue(json, "audio_recording_preset", config.audioRecordingPreset);
        config.audioStreamType = intValue(json, "audio_stream_type", config.audioStreamType);
    }

    private static int intValue(JSONObject json, String key, int current) {
        Integer value = json.getInteger(key);
        return value == null ? current : value;
    }

    public VoipStatistics getStatistics() {
        return statistics;
    }

    public void registerVideoCallback(VideoCallback callback) {
        videoCallback = callback;
    }

    public void registerAudioCallback(AudioCallback callback) {
        audioCallback = callback;
    }

    // ---- calls

    public synchronized void startCall(String remote, String audioFcp, String videoFcp, int myInnerId, String profile,
                                       boolean clientPush) {
        this.remote = remote;
        this.audioFcp = audioFcp;
        this.videoFcp = videoFcp;
        this.myInnerId = myInnerId;
        this.profile = profile;
        this.clientPush = clientPush;
        VoipLog.d("[VoipAndroid] startCall " + remote + " id " + myInnerId);
    }

    public synchronized void startAudioPipeline(Object context, AudioParameter parameter, boolean flag) {
        audioParameter = parameter;
    }

    /** Starts the peer's frames: decodedImage gets one for user 0 and one per joined performer each FRAME_MS. */
    public synchronized void startVideoPipeline(VideoParameter parameter, LiveVideoParameter liveParameter) {
        videoParameter = parameter;
        liveVideoParameter = liveParameter;
        videoHeld = false;
        startDecoding();
    }

    public synchronized void holdVideoPipeline() {
        if (decoding != null) {
            stopDecoding();
            videoHeld = true;
        }
    }

    public synchronized void resumeVideoPipeline() {
        if (videoHeld) {
            videoHeld = false;
            startDecoding();
        }
    }

    public synchronized void stopCall() {
        stopDecoding();
        videoHeld = false;
        performers.clear();
        VoipLog.d("[VoipAndroid] stopCall " + remote);
    }

    private void startDecoding() {
        stopDecoding();
        decoding = engine.scheduleAtFixedRate(new Runnable() {
            private int frameNo;

            @Override
            public void run() {
                deliverDecoded(0, frameNo);
                for (int id : performers) {
                    deliverDecoded(id, frameNo);
                }
                frameNo++;
            }
        }, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
    }

    private void stopDecoding() {
        if (decoding != null) {
            decoding.cancel(false);
            decoding = null;
        }
    }

    private void deliverDecoded(int userId, int frameNo) {
        VideoCallback callback = videoCallback;
        if (callback != null) {
            VoipImage image = frame(config.videoWidth, config.videoHeight, frameNo);
            image.userId = userId;
            callback.decodedImage(image);
        }
    }

    public void setVideoRecvOnly(boolean on) {
        videoRecvOnly = on;
    }

    public void setAudioRecvOnly(boolean on) {
        audioRecvOnly = on;
    }

    public void setQosParam(String param) {
        qosParam = param;
    }

    public void setGameMode(boolean gameMode) {
        this.gameMode = gameMode;
    }

    public void setLocalWindow(WindowSizeLevel level, int aspect) {
        localWindow = level;
        localAspect = aspect;
    }

    public void setRemoteWindow(WindowSizeLevel level) {
        remoteWindow = level;
    }

    public void performerJoinInGroupCall(int id) {
        performers.add(id);
    }

    public void performerQuitGroupCall(int id) {
        performers.remove(id);
    }

    // ---- audio I/O

    public void enableAudioIO() {
        audioIOEnabled = true;
    }

    public void disableAudioIO() {
        audioIOEnabled = false;
    }

    public void setUseEarpiece(boolean useEarpiece) {
        this.useEarpiece = useEarpiece;
    }

    public void setBluetooth(boolean on) {
        bluetooth = on;
    }

    public void resetSpecialAudioDevice(boolean useEarpiece) {
        this.useEarpiece = useEarpiece;
    }

    public void muteMicrophone() {
        microphoneMuted = true;
    }

    public void unmuteMicrophone() {
        microphoneMuted = false;
    }

    public void muteSpeaker() {
        speakerMuted = true;
    }

    public void unmuteSpeaker() {
        speakerMuted = false;
    }

    public void muteVoice() {
        voiceMuted = true;
    }

    public void unmuteVoice() {
        voiceMuted = false;
    }

    // ---- mp3 and effects: files are kept as playing until stopped

    public void playMp3File(Object context, Uri uri, String file, boolean remoteMix, boolean loop, boolean carrier,
                            boolean flag1, boolean flag2) {
        playMp3File(context, uri, file, remoteMix, loop, carrier, flag1, flag2, MP3_TYPE.MUSIC);
    }

    public void playMp3File(Object context, Uri uri, String file, boolean remoteMix, boolean loop, boolean carrier,
                            boolean flag1, boolean flag2, MP3_TYPE type) {
        mp3Files.put(file, type);
    }

    public void stopMp3File(String file) {
        mp3Files.remove(file);
    }

    public void stopAllMp3Files() {
        mp3Files.clear();
    }

    public void pauseMp3() {
        mp3Paused = true;
    }

    public void resumeMp3() {
        mp3Paused = false;
    }

    public void playAudioEffect(String file, boolean mix, boolean loop, boolean sync, float volume) {
        audioEffect = file;
    }

    public void releaseAudioEffect() {
        audioEffect = null;
    }

    // ---- audio and video messages

    public void setAudioMessageMaxDuration(int seconds) {
        audioMessageMaxSeconds = seconds;
    }

    public void setVideoMessageMaxDuration(int seconds) {
        videoMessageMaxSeconds = seconds;
    }

    /** Only codec 2 (AAC) is supported; other codecs are reported with -1. */
    public void startRecordingAudioMessage(final String file, final int codec, final AudioMsgRecorderCallback callback) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                if (codec == CODEC_AAC) {
                    startRecording(file, callback, null, audioMessageMaxSeconds);
                } else {
                    callback.audioMsgRecorderNotify(-1);
                }
            }
        });
    }

    public void stopRecordingAudioMessage() {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                if (recording != null && recording.audio != null) {
                    recording.finish();
                }
            }
        });
    }

    /**
     * The message file holds the sound track (silent AAC), and so does its sound file beside it (the same name with
     * ".aac", which the SDK uploads with the video); the frames are made again on playback.
     */
    public void startRecordingVideoMessage(final String file, final VideoMsgRecorderCallback callback) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                startRecording(file, null, callback, videoMessageMaxSeconds);
            }
        });
    }

    public void stopRecordingVideoMessage() {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                if (recording != null && recording.video != null) {
                    recording.finish();
                }
            }
        });
    }

    /** 0 when ready; -1 when an avatar is wanted but its model or image file is missing. */
    public int prepareRecordingVideoMessage(boolean needAvatarInterface, String modelPath, String imagePath) {
        if (needAvatarInterface && (!new File(modelPath).isFile() || !new File(imagePath).isFile())) {
            return -1;
        }
        avatarModel = needAvatarInterface ? modelPath : null;
        avatarImage = needAvatarInterface ? imagePath : null;
        return 0;
    }

    public void changeAvatarTemplate(String imagePath) {
        avatarImage = imagePath;
    }

    public void unprepareRecordingVideoMessage() {
        avatarModel = null;
        avatarImage = null;
    }

    /** Runs on the engine thread; a running recording is finished first. */
    private void startRecording(String file, AudioMsgRecorderCallback audio, VideoMsgRecorderCallback video,
                                int maxSeconds) {
        if (recording != null) {
            recording.finish();
        }
        FileOutputStream out;
        FileOutputStream sound = null;
        try {
            out = new FileOutputStream(file);
            if (video != null) {
                int dot = file.lastIndexOf('.');
                sound = new FileOutputStream((dot > file.lastIndexOf('/') ? file.substring(0, dot) : file) + ".aac");
            }
        } catch (IOException e) {
            notifyRecorder(audio, video, -1);
            return;
        }
        recording = new Recording(out, sound, audio, video, maxSeconds * 1000);
        recording.task = engine.scheduleAtFixedRate(recording, AAC_FRAME_MS, AAC_FRAME_MS, TimeUnit.MILLISECONDS);
        notifyRecorder(audio, video, 0);
    }

    private static void notifyRecorder(AudioMsgRecorderCallback audio, VideoMsgRecorderCallback video, int code) {
        if (audio != null) {
            audio.audioMsgRecorderNotify(code);
        } else {
            video.videoMsgRecorderNotify(code);
        }
    }

    /** Appends one silent AAC frame per AAC_FRAME_MS; ends with -4 at the maximum length. */
    private class Recording implements Runnable {
        final FileOutputStream out;
        final FileOutputStream sound;
        final AudioMsgRecorderCallback audio;
        final VideoMsgRecorderCallback video;
        final int maxMs;
        ScheduledFuture<?> task;
        int frames;

        Recording(FileOutputStream out, FileOutputStream sound, AudioMsgRecorderCallback audio,
                  VideoMsgRecorderCallback video, int maxMs) {
            this.out = out;
            this.sound = sound;
            this.audio = audio;
            this.video = video;
            this.maxMs = maxMs;
        }

        @Override
        public void run() {
            try {
                out.write(SILENT_AAC_FRAME);
                if (sound != null) {
                    sound.write(SILENT_AAC_FRAME);
                }
            } catch (IOException e) {
                finish();
                notifyRecorder(audio, video, -1);
                return;
            }
            frames++;
            // The first frame is the file's first block; it is handed over last, in finish.
            if (audio != null && frames > 1) {
                audio.audioMsgData(SILENT_AAC_FRAME, SILENT_AAC_FRAME.length, false);
            }
            if (frames * AAC_FRAME_MS >= maxMs) {
                finish();
                notifyRecorder(audio, video, -4);
            }
        }

        void finish() {
            task.cancel(false);
            recording = null;
            try {
                out.close();
                if (sound != null) {
                    sound.close();
                }
            } catch (IOException e) {
                VoipLog.w("[VoipAndroid] close message file: " + e);
            }
            if (audio != null && frames > 0) {
                audio.audioMsgData(SILENT_AAC_FRAME, SILENT_AAC_FRAME.length, true);
            }
        }
    }

    /** Milliseconds of sound in an ADTS file, from its frame headers; 0 if it cannot be read. */
    public int getAudioMessageDuration(String file) {
        long ms = 0;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] header = new byte[7];
            while (true) {
                in.readFully(header);
                if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF0) != 0xF0) {
                    break;
                }
                int rate = ADTS_RATES[(header[2] >> 2) & 0x0F];
                int length = ((header[3] & 0x03) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xFF) >> 5);
                int blocks = (header[6] & 0x03) + 1;
                ms += 1024L * 1000 * blocks / rate;
                in.skipBytes(length - header.length);
            }
        } catch (IOException e) {
            // end of the file, or no file
        }
        return (int) ms;
    }

    public int getVideoMessageDuration(String file) {
        return getAudioMessageDuration(file);
    }

    /** Reports 0 once the file's duration has passed; a new message or a stop cancels it silently. */
    public void startPlayingAudioMessage(Object context, final String file, final AudioMsgPlayerCallback callback,
                                         boolean earpiece) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                stopAudioMessage();
                int ms = getAudioMessageDuration(file);
                if (ms <= 0) {
                    callback.audioMsgPlayerNotify(-1);
                    return;
                }
                audioMessagePlaying = engine.schedule(new Runnable() {
                    @Override
                    public void run() {
                        audioMessagePlaying = null;
                        callback.audioMsgPlayerNotify(0);
                    }
                }, ms, TimeUnit.MILLISECONDS);
            }
        });
    }

    public void stopPlayingAudioMessage() {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                stopAudioMessage();
            }
        });
    }

    private void stopAudioMessage() {
        if (audioMessagePlaying != null) {
            audioMessagePlaying.cancel(false);
            audioMessagePlaying = null;
        }
    }

    /**
     * Frames go to videoMsgDecodedImage every FRAME_MS. A silent playback loops until stopped; with sound
     * it starts over from the beginning, reports 0 after the file's duration and then loops silently.
     */
    public void startPlayingVideoMessage(Object context, final String file, final boolean withAudio,
                                         final VideoMsgPlayerCallback callback, boolean earpiece) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                Playback playback = videoMessages.get(file);
                if (playback == null) {
                    int ms = getVideoMessageDuration(file);
                    if (ms <= 0) {
                        callback.videoMsgPlayerNotify(file, -1);
                        return;
                    }
                    playback = new Playback(file, ms);
                    videoMessages.put(file, playback);
                }
                playback.halt();
                playback.callback = callback;
                playback.withAudio = withAudio;
                if (withAudio) {
                    playback.positionMs = 0;
                }
                playback.play();
            }
        });
    }

    /** keepVideo with stopAudio only takes the sound away; without keepVideo the playback ends. */
    public void stopPlayingVideoMessage(final String file, final boolean keepVideo, final boolean stopAudio,
                                        VideoMsgPlayerCallback callback) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                Playback playback = videoMessages.get(file);
                if (playback == null) {
                    return;
                }
                if (!keepVideo) {
                    playback.halt();
                    videoMessages.remove(file);
                } else if (stopAudio) {
                    playback.withAudio = false;
                }
            }
        });
    }

    /** Stops every playback and its sound; without clear they are kept for restartAllPlayingVideoMessage. */
    public void stopAllPlayingVideoMessage(final boolean clear) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                for (Playback playback : videoMessages.values()) {
                    playback.halt();
                    playback.withAudio = false;
                }
                if (clear) {
                    videoMessages.clear();
                }
            }
        });
    }

    public void restartAllPlayingVideoMessage() {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                for (Playback playback : videoMessages.values()) {
                    if (playback.task == null) {
                        playback.play();
                    }
                }
            }
        });
    }

    private class Playback implements Runnable {
        final String file;
        final int durationMs;
        VideoMsgPlayerCallback callback;
        boolean withAudio;
        int positionMs;
        ScheduledFuture<?> task;

        Playback(String file, int durationMs) {
            this.file = file;
            this.durationMs = durationMs;
        }

        void play() {
            task = engine.scheduleAtFixedRate(this, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        }

        void halt() {
            if (task != null) {
                task.cancel(false);
                task = null;
            }
        }

        @Override
        public void run() {
            if (positionMs >= durationMs) {
                positionMs = 0;
                if (withAudio) {
                    withAudio = false;
                    callback.videoMsgPlayerNotify(file, 0);
                }
            }
            callback.videoMsgDecodedImage(frame(config.videoWidth, config.videoHeight, positionMs / FRAME_MS));
            positionMs += FRAME_MS;
        }
    }

    // ---- live streams

    /** After bufferMs, reports 0 and sends the stream's frames to decodedImage (user 0) every FRAME_MS. */
    public void startPlayingStreamMedia(Activity activity, final String url, int bufferMs,
                                        final StreamMediaPlayerCallback callback, boolean earpiece) {
        stopPlayingStreamMedia(url);
        streams.put(url, engine.scheduleAtFixedRate(new Runnable() {
            private int frameNo;

            @Override
            public void run() {
                if (frameNo == 0) {
                    callback.streamMediaPlayerNotify(url, 0);
                }
                deliverDecoded(0, frameNo++);
            }
        }, bufferMs, FRAME_MS, TimeUnit.MILLISECONDS));
    }

    public void stopPlayingStreamMedia(String url) {
        ScheduledFuture<?> stream = streams.remove(url);
        if (stream != null) {
            stream.cancel(false);
        }
    }

    // ---- beauty and image processing

    public void setFaceBeautyMode(int mode) {
        faceBeautyMode = mode;
    }

    public void setFaceBeautyLightAndColor(int light, int color) {
        faceBeautyLight = light;
        faceBeautyColor = color;
    }

    public void setFaceBeautyTemplateStrength(int strength) {
        faceBeautyTemplateStrength = strength;
    }

    public void setFaceBeautyStrength(int strength) {
        faceBeautyStrength = strength;
    }

    public void setGaussBlur(boolean srcOrDes, int level) {
        gaussBlurSrc = srcOrDes;
        gaussBlurLevel = level;
    }

    public void gaussBlurImage(VoipImage image, int level) {
        gaussBlurImagePart(image, level, 0, 0, image.width, image.height);
    }

    /** Blurs the pixels in [left, right) x [top, bottom) of a YUV420 frame in place. */
    public void gaussBlurImagePart(VoipImage image, int level, int left, int top, int right, int bottom) {
        int ySize = image.width * image.height;
        int half = image.width / 2;
        boxBlur(image.data, 0, image.width, 1, left, top, right, bottom, level);
        boxBlur(image.data, ySize, half, 1, left / 2, top / 2, right / 2, bottom / 2, level / 2);
        boxBlur(image.data, ySize + ySize / 4, half, 1, left / 2, top / 2, right / 2, bottom / 2, level / 2);
    }

    /** Blurs the pixels in [left, right) x [top, bottom) of a 4-byte-per-pixel image in place. */
    public void gaussBlurARGB(byte[] argb, int level, int width, int height, int left, int top, int right,
                              int bottom) {
        for (int channel = 0; channel < 4; channel++) {
            boxBlur(argb, channel, width * 4, 4, left, top, right, bottom, level);
        }
    }

    /** Two box passes (rows, then columns) over one channel; sample (x, y) is data[offset + y*stride + x*step]. */
    private static void boxBlur(byte[] data, int offset, int stride, int step, int left, int top, int right,
                                int bottom, int radius) {
        if (radius <= 0) {
            return;
        }
        int[] line = new int[Math.max(right - left, bottom - top)];
        for (int y = top; y < bottom; y++) {
            blurLine(data, offset + y * stride + left * step, step, right - left, radius, line);
        }
        for (int x = left; x < right; x++) {
            blurLine(data, offset + top * stride + x * step, stride, bottom - top, radius, line);
        }
    }

    /** Sets each of n samples (spaced by step from start) to the mean of those within radius of it. */
    private static void blurLine(byte[] data, int start, int step, int n, int radius, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = data[start + i * step] & 0xFF;
        }
        int sum = 0;
        int from = 0;
        int to = 0;
        for (int i = 0; i < n; i++) {
            while (to < Math.min(n, i + radius + 1)) {
                sum += line[to++];
            }
            while (from < i - radius) {
                sum -= line[from++];
            }
            data[start + i * step] = (byte) (sum / (to - from));
        }
    }

    public Bitmap createBitmapWithVoipImage(VoipImage image) {
        return createBitmapWithVoipImage(image, new byte[image.width * image.height * 3 / 2],
                new byte[image.width * image.height * 2],
                Bitmap.createBitmap(image.width, image.height, Bitmap.Config.RGB_565));
    }

    /** Converts the YUV420 frame (copied into yuvData) to RGB565 in rgbData and draws it into bitmap. */
    public Bitmap createBitmapWithVoipImage(VoipImage image, byte[] yuvData, byte[] rgbData, Bitmap bitmap) {
        int w = image.width;
        int h = image.height;
        System.arraycopy(image.data, 0, yuvData, 0, w * h * 3 / 2);
        int uBase = w * h;
        int vBase = uBase + uBase / 4;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int chroma = (y / 2) * (w / 2) + x / 2;
                int c = (yuvData[i] & 0xFF) - 16;
                int d = (yuvData[uBase + chroma] & 0xFF) - 128;
                int e = (yuvData[vBase + chroma] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                pixels[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
                int rgb565 = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                rgbData[i * 2] = (byte) rgb565;
                rgbData[i * 2 + 1] = (byte) (rgb565 >> 8);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /** A grey YUV420 frame whose brightness steps with frameNo; chroma is neutral. */
    static VoipImage frame(int width, int height, int frameNo) {
        VoipImage image = new VoipImage();
        image.width = width;
        image.height = height;
        image.data = new byte[width * height * 3 / 2];
        Arrays.fill(image.data, 0, width * height, (byte) (16 + frameNo % 220));
        Arrays.fill(image.data, width * height, image.data.length, (byte) 128);
        return image;
    }
}
