/*
 * Callback receiving VoipImage frames from two paths, preview and decoded, plus a boolean front
 * flag.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.voip.VoipImage;

public interface ICameraVoipDataCallback {
    public void onVoipPreviewDataCallback(VoipImage voipImage);

    public void onVoipDecodedDataCallback(VoipImage voipImage);

    public void remoteVideoChanged(boolean isFront);
}
