package me.torrenor.mobilecg.handler.interfaces;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import me.torrenor.mobilecg.gameengine.opengl.GLBaseView;
import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.voip.VoipImage;

/**
 * Helpers for drawing video frames onto GL surfaces and keeping their aspect ratio.
 */
public interface IPreviewHelper {

	/**
	 * launch animator
	 * 
	 * @param glbViews
	 * @param callback
	 */
	void playFlipAnimator(GLBaseView[] glbViews,
			GLFlipAnimation.CallBack callback);

	/**
	 * correct the rect to fit the surface ratio, lanscape:master
	 * 
	 * @param width
	 * @param height
	 * @param rcfix
	 * @return
	 */
	Rect correctRect(int width, int height, Rect rcfix);

	/**
	 * get aspect
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	int getAspect(int width, int height);

	/**
	 * fix: the rect to fit the image size, correctSize, draw the minRect when
	 * calling drawTexImage2D.
	 * 
	 * @param src
	 * @param rcfix
	 * @param rcmin if video size < rcmin, draw video only
	 * @return
	 */
	Rect checkVideoSize(VoipImage src, Rect rcfix, Rect rcmin,
			 boolean lowquality);

	/**
	 * Redraws the last received frame so the surface is not blank while no new frame arrives.
	 */
	void showLastFrame(GLSurfaceView mRcSurfaceView, GLYUVVideoFrame mLastFrame,
                              GLYUVVideoFrame mDrawFrame);

	public void showBlurAvatar(GLYUVVideoFrame mNullFrame, String userId) ;

	public int getVideoWidth(VoipImage src);

	public int getVideoHeight(VoipImage src);

	/**
	 * Copy and equality checks let callers skip re-rendering an unchanged frame.
	 */
	public void copyVoipImage(VoipImage src, VoipImage dest);

	public boolean voipImageEquals(VoipImage src, VoipImage dest) ;

	/**
	 * roiChanged forces a recompute of the drawn region; lowquality selects the cheaper sizing
	 * path.
	 */
	public void render(final GLSurfaceView mRcSurfaceView, GLYUVVideoFrame frame, VoipImage image,
			boolean roiChanged, boolean lowquality);
}
