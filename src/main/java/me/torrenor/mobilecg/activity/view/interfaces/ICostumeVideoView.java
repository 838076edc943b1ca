package me.torrenor.mobilecg.activity.view.interfaces;

import android.graphics.Bitmap;

/**
 * A view that shows bitmap frames; setTexture2 must be called before showImage.
 */
public interface ICostumeVideoView {
    /**
     * if use this method, use this before showImage method
     * 
     * @param update
     */
    public ICostumeVideoView setTexture2(boolean update);

    public void showImage(Bitmap data);
}
