/*
 * Declares camera and call control. It starts with a string parameter map and two flags, then
 * pauses, resumes and stops. It registers ICameraVoipDataCallback and IAudioWindCallback listeners
 * and adjusts face-beauty settings through int levels, template keys and a name-to-int map.
 * stopCamera takes a VoipComplete, and an overload adds the preview flag also taken by
 * startCamera.
 */
package me.torrenor.mobilecg.handler.interfaces;

import java.util.Map;

public interface ICamera {
    void startCamera(Map<String, String> botParams, boolean displayFullVoip, boolean isPreview);

    void pause();

    void delayStopCamera();

    void cancelStopCamera();

    void stopCamera(VoipComplete voipComplete);

    void stopCamera(VoipComplete voipComplete, boolean isPreview);

    void resume();

    void setUpVoip();

    void handleVideoPause();

    void setFaceBeautySmooth(int smooth);

    void setFaceBeautyColorAndLight(int color, int light);

    boolean isActive();

    boolean isRunning();

    void startCall();

    void stopCall();

    void addListener(ICameraVoipDataCallback callback);

    void removeListener(ICameraVoipDataCallback callback);

    void addAudioListenser(IAudioWindCallback callback);

    void removeAudioListener(IAudioWindCallback callback);

    void switchFaceBeauty(boolean isOpenBeauty);

    void setFaceBeautyTemplate(int key, int value);

    int getBeautyTemplateStrength(int beautyIndex);

    void setScreen(int index);

    boolean isBeautyOn();

    void switchPreview();

    Map<String, Integer> getBeautyTemplateMap();
}
