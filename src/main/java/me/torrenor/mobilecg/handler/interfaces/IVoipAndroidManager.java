/*
 * Declares the voice and video operations the app can call, as plain values, VoipImage, VoipConfig
 * and VoipStatistics objects, and callback types nested in VoipAndroid. Recording, playback,
 * calls, preview, muting, mp3 and audio-effect operations are declared as start/stop, pause/resume
 * or mute/unmute pairs. Methods that take a callback receive a VoipAndroid callback type, except
 * stopPreview, which receives a VoipComplete. Image helpers turn a VoipImage into a Bitmap or blur
 * image data. Every blur method returns void.
 */
package me.torrenor.mobilecg.handler.interfaces;

import android.app.Activity;
import android.graphics.Bitmap;

import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipConfig;
import me.torrenor.voip.VoipImage;
import me.torrenor.voip.VoipStatistics;

public interface IVoipAndroidManager {
    /**
     * Takes its configuration as one JSON string, as updateVoipConfig does, while getConfig
     * returns a VoipConfig object rather than a string.
     */
    void initVoip(String configJson);

    void updateVoipConfig(String configJson);

    void resume();

    void pause();

    void holdVideoPipeline();

    void resumeVideoPipeline();

    void startRecordingVideoMessage(String path, VoipAndroid.VideoMsgRecorderCallback callback);

    /**
     * Unlike the other video-message recording methods, it returns an int and takes two paths. The
     * declaration alone sets no order between it and startRecordingVideoMessage or
     * unprepareRecordingVideoMessage.
     */
    int prepareRecordingVideoMessage(boolean flag, String firstPath, String secondPath);

    void stopRecordingVideoMessage();

    void unprepareRecordingVideoMessage();

    boolean isRecordingShortVideo();

    void startPlayingVideoMessage(String path, boolean flag, VoipAndroid.VideoMsgPlayerCallback callback);

    void stopPlayingVideoMessage();

    /**
     * Overload of the no-argument stopPlayingVideoMessage that also takes a path, two flags and
     * the same VideoMsgPlayerCallback type that startPlayingVideoMessage takes.
     */
    void stopPlayingVideoMessage(String path, boolean flag1, boolean flag2, VoipAndroid.VideoMsgPlayerCallback callback);

    void restartAllPlayingVideoMessage();

    void stopAllPlayingVideoMessage();

    void stopAllPlayingVideoMessage(boolean flag);

    void clearAllPlayingVideo();

    void setVideoMessageMaxDuration(int duration);

    int getVideoMessageDuration(String path);

    void recordAudioMessage(String path, VoipAndroid.AudioMsgRecorderCallback callback);

    void stopRecordingAudioMessage();

    void startPlayingAudioMessage(String path, VoipAndroid.AudioMsgPlayerCallback callback);

    void updateAudioMessageListener(VoipAndroid.AudioMsgPlayerCallback callback);

    void stopPlayingAudioMessage(boolean flag);

    void setAudioMessageMaxDuration(int duration);

    int getAudioMessageDuration(String path);

    void setQosParamter(String param);

    void setQosParam(String param);

    void startLiveCall(int mode, boolean flag1, boolean flag2, int value1, String param1, String param2, int value2, String param3, boolean flag3);

    void startCall(boolean flag1, boolean flag2, int value, String param1, String param2);

    void startGroupVideoCall(boolean flag1, boolean flag2, boolean flag3, int value1, String param1, int value2, String param2, String param3);

    void performerJoinInGroupCall(int performerId);

    void performerQuitGroupCall(int performerId);

    boolean startLiveVideo(Activity activity, String url, VoipAndroid.StreamMediaPlayerCallback callback);

    boolean stopLiveVideo(String url);

    void stopCall();

    boolean handleGoBackToDesktop();

    void setReceiveOnly(boolean receiveOnly);

    void setAudioRecvOnly(boolean recvOnly);

    int startPreview(boolean front);

    /**
     * The only method here that takes a VoipComplete, whose onComplete and onError(int) carry the
     * outcome back to the caller.
     */
    void stopPreview(VoipComplete complete);

    void setLocalVideo(VoipAndroid.WindowSizeLevel level, int value);

    void setRemoteVideo(VoipAndroid.WindowSizeLevel level);

    void changeAvatarTemplate(String template);

    void setFaceBeautyMode(int mode);

    void setFaceBeautyStrength(int strength);

    void setFaceBeautyTemplateStrength(int strength);

    void setFaceBeautyLightAndColor(int light, int color);

    /**
     * Works on a raw byte array plus seven ints, whereas gaussBlurImage and gaussBlurImagePart
     * take a VoipImage.
     */
    void gaussBlurARGB(byte[] data, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7);

    void gaussBlurImage(VoipImage image, int radius);

    void gaussBlurImagePart(VoipImage image, int arg1, int arg2, int arg3, int arg4, int arg5);

    Bitmap createBitmapWithVoipImage(VoipImage image);

    /**
     * Overload taking two byte buffers and an existing Bitmap alongside the image, whereas the
     * one-argument form takes only the image.
     */
    Bitmap createBitmapWithVoipImage(VoipImage image, byte[] buffer1, byte[] buffer2, Bitmap bitmap);

    boolean createAvatarImageWithPicture(String arg1, String arg2, String arg3, String arg4, String arg5);

    void muteVoice();

    void unMuteVoice();

    void muteMicrophone();

    void unmuteMicrophone();

    void muteSpeaker();

    void unmuteSpeaker();

    void enableAudioIO(boolean flag);

    void disableAudioIO();

    void setUseEarpiece(boolean useEarpiece);

    int switchCameraFrontBack(boolean front);

    void setGameMode(boolean gameMode);

    void setBluetooth(boolean on);

    void resetSpecialAudioDevice();

    void playMp3File(String path, boolean flag1, boolean flag2, boolean flag3);

    /**
     * The String-path and int-id overloads match the stopMp3File(String) and stopMp3File(int) pair
     * declared below.
     */
    void playMp3File(int resId, boolean flag1, boolean flag2, boolean flag3, VoipAndroid.MP3_TYPE type);

    void stopMp3File(String path);

    void stopMp3File(int resId);

    void stopAllMp3Files();

    void pauseMp3();

    void resumeMp3();

    void setGaussBlur(boolean enabled, int radius);

    void setVideoCaptureRotationOffset(int offset);

    void playAudioEffect(int resId, boolean flag1, boolean flag2, boolean flag3, float volume);

    void playAudioEffect(String path, boolean flag1, boolean flag2, boolean flag3, float volume);

    void relaseAudioEffect();

    void registerAudioCallback(VoipAndroid.AudioCallback callback);

    void registerVideoCallback(VoipAndroid.VideoCallback callback);

    /**
     * Getter paired with updateVideoMessageListener, and both deal in the same
     * VideoMsgPlayerCallback type.
     */
    VoipAndroid.VideoMsgPlayerCallback getVideoMsgPlayerCallback();

    void updateVideoMessageListener(VoipAndroid.VideoMsgPlayerCallback callback);

    VoipConfig getConfig();

    VoipStatistics getStatistics();
}
