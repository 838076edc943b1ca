package me.torrenor.mobilecg.activity.view.interfaces;

import me.torrenor.voip.VoipImage;

/**
 * Receiver for camera frames; by its contract the receiver must release each frame it gets.
 */
public interface ICameraPreviewData {
    /**
     * this method is notify called when A frame is available.The data is copied
     * from the image. You must recall VoipImage#Release()
     * 
     * @param frame
     *            A new frame is available.
     */
    public void onPreviewFrame(VoipImage frame);
}
