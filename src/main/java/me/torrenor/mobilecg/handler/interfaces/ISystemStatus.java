/*
 * Declares shared app status: the user or group being chatted with, audio and camera bans, TCP
 * connection, app liveness, preview visibility, and the last own and peer video frames. Frames can
 * be read directly or through an ObjectGetter callback.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.handler.ObjectGetter;
import me.torrenor.voip.VoipImage;

public interface ISystemStatus {
    String getChatting();

    boolean isChatting();

    void setChatting(String userId);

    boolean isChattingGroup();

    void setChattingGroup(String groupId);

    String getChattingGroup();

    boolean isAudioForbidden();

    void setAudioForbidden(boolean forbidden);

    boolean isCameraForbidden();

    void setCameraForbidden(boolean forbidden);

    boolean isTcpConnected();

    void setTcpConnected(boolean tcpConnected);

    VoipImage getLastFrame();

    VoipImage getLastPeerFrame();

    void setLastFrame(VoipImage cameraFrame);

    void setLastPeerFrame(VoipImage screenFrame);

    void getLastFrame(ObjectGetter<VoipImage> getter);

    void getLastPeerFrame(ObjectGetter<VoipImage> getter);

    void resetLastFrame();

    VoipImage newNullFrame();

    void setIsShowVideoPreview(boolean b);

    boolean isShowVideoPreview();

    /**
     * Returns a boolean rather than void, so callers learn whether the copy from src into dst took
     * place.
     */
    boolean copyFrame(VoipImage src, VoipImage dst);

    boolean isAppLive();

    void setAppAlive(boolean b);

    void clear();

    void setIsChatLiving(boolean b);
}
