/*
 * OpenGL live-broadcast preview: renders local or remote frames, starts and stops the live
 * session, follows device rotation and receives the current LinePlayer list.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import java.util.LinkedList;

import me.torrenor.mobilecg.call.LinePlayer;
import me.torrenor.voip.VoipImage;

public interface ILiveVideoPreview extends IOpenGLView {

    public void destroy();

    public void render(VoipImage data, boolean isLocal);

    public void setInvalidate(boolean invalidate);

    public void setHasVideo(boolean hasVideo);

    public void startLive();

    public void stopLive();

    void setOrientation(int deviceRotation);

    void linePlayerChanged(LinkedList<LinePlayer> linePlayers);
}
