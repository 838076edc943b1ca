/*
 * Live-preview contract on top of IOpenGLView: showing a last video frame or peer image, switching
 * to voice, and reacting to camera and state changes.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.voip.VoipImage;

public interface IAbstractLivePreview extends IOpenGLView {
	public void showLastFrame(GLYUVVideoFrame videoFrame, String backgroundUrl);

	public void showPeerLastVideo(VoipImage data);

	public void switch2Voice();

	public void handlePeerCameraStateChanged();

	public void handleMyCameraChanged();
	
	public void onStateChange();
}
