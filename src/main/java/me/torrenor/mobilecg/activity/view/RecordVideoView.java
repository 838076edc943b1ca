/*
 * Shows the local camera preview as upright frames for short-video recording. Once startPreview
 * registers the view, each preview frame reaching onVoipPreviewDataCallback is decoded into an
 * RGB_565 bitmap. The frame is then rotated and, for the front camera, mirrored into targetVideo
 * and passed to showImage. onDraw later crops the current video bitmap by the adjust margins into
 * maskVideo and scales that to fill the view. Two device models take a per-pixel rotation path
 * instead of a Matrix; buffers and bitmaps are kept between frames and rebuilt only when size or
 * config changes.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

/**
 * 录制小视频使用
 *
 */
public class RecordVideoView extends CostumeVideoView implements
		ICameraVoipDataCallback {

	IVoipAndroidManager voipAndroidManager;
	CameraHandler cameraHandler;
	IImageUtils imageUtils;

	Bitmap maskVideo;

	/**
	 * Reused for every frame and rebuilt after reset(): rotation about the frame centre, then
	 * translation and optional mirroring.
	 */
	Matrix matrix = new Matrix();
	/**
	 * dstR holds the frame bounds and deviceR receives them after mapping through matrix; their
	 * rounded size gives the output bitmap size.
	 */
	RectF dstR = new RectF();
	RectF deviceR = new RectF();
	private Bitmap targetVideo;
	private Canvas targetVideoCanvas;

	/**
	 * Starts false, so the first front-camera frame also counts as a change of facing and triggers
	 * update().
	 */
	private boolean isPreviousFrontCamera;

	// for 9100、9300 phone
	private int[] srcPixels;
	private int[] dstPixels;

	public RecordVideoView(Context context) {
		super(context);
		init_();
	}

	public RecordVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public RecordVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	/**
	 * Views built in code are not inflated from XML, so these factories call onFinishInflate
	 * themselves to run the same setup path.
	 */
	public static RecordVideoView build(Context context) {
		RecordVideoView callInView = new RecordVideoView(context);
		callInView.onFinishInflate();
		return callInView;
	}

	private boolean alreadyInflated_ = false;

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
		}
		super.onFinishInflate();
	}

	private void init_() {
		this.afterInject();
	}

	public static RecordVideoView build(Context context, AttributeSet attrs) {
		RecordVideoView callInView = new RecordVideoView(context, attrs);
		callInView.onFinishInflate();
		return callInView;
	}

	public static RecordVideoView build(Context context, AttributeSet attrs,
			int defStyle) {
		RecordVideoView callInView = new RecordVideoView(context, attrs,
				defStyle);
		callInView.onFinishInflate();
		return callInView;
	}

	/**
	 * Runs from every constructor via init_, so the manager, camera handler and image helpers are
	 * set before startPreview can register this view.
	 */
	void afterInject() {
		voipAndroidManager = VoipAndroidManager.getInstance_(getContext());
		cameraHandler = CameraHandler.getInstance_(getContext());
		imageUtils = ImageUtils.getInstance_(getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (paint == null)
				paint = new Paint();
			// videoRect, maskVideo and adjust are all rebuilt while update is set; update is
			// cleared only in the adjust block below, after the earlier checks have seen it, so
			// all three change in the same frame.
			if (update || videoRect == null)
				videoRect = new Rect(0, 0, getWidth(), getHeight());
			paint.setAntiAlias(true);
			paint.setFilterBitmap(false);
			if (update || maskVideo == null || maskVideo.isRecycled())
				maskVideo = Bitmap.createBitmap(videoRect.width(),
						videoRect.height(), Bitmap.Config.ARGB_8888);
			if (maskVideoCanvas == null)
				maskVideoCanvas = new Canvas();

			// adjust holds the margins cropped from each side of video; if it were (80, 0) on a
			// 640x480 frame, srcRect becomes (80, 0, 560, 480), a 480x480 centre region then
			// scaled to the whole view.
			if (adjust == null || update) {
				adjust = calculateAdjust(video.getWidth(), video.getHeight(),
						videoRect.width(), videoRect.height(), 0);
				update = false;
			}

			maskVideoCanvas.setBitmap(maskVideo);
			srcRect.set(adjust.x, adjust.y, video.getWidth() - adjust.x,
					video.getHeight() - adjust.y);
			dstRect.set(0, 0, videoRect.width(), videoRect.height());
			maskVideoCanvas.drawBitmap(video, srcRect, dstRect, paint);
			srcRect.set(0, 0, maskVideo.getWidth(), maskVideo.getHeight());
			dstRect.set(videoRect);
			canvas.drawBitmap(maskVideo, srcRect, dstRect, paint);
		} catch (Throwable t) {
			// Any failure is logged and this frame is left undrawn instead of propagating out of
			// onDraw.
			Utils.debugFormat("RecordVideoView onDraw: %s", t.getMessage());
		}
	}

	@Override
	public void onVoipPreviewDataCallback(VoipImage out) {

		if (out != null) {
			if (out.userId != 0) {
				Utils.debug("onVoipPreviewDataCallback userId not right");
			}
			try {

				// Calls update() once per change of camera facing, then remembers the new facing.
				if (out.isFrontCamera != isPreviousFrontCamera) {
					update();
					isPreviousFrontCamera = out.isFrontCamera;
				}

				// YUV needs width*height*3/2 bytes and RGB_565 two bytes per pixel, so a 640x480
				// frame uses 460800 and 614400 bytes; these buffers and bmp are reallocated only
				// when the size changes.
				if (yuv == null || yuv.length != out.width * out.height * 3 / 2)
					yuv = new byte[out.width * out.height * 3 / 2];
				if (rgb565 == null
						|| rgb565.length != out.width * out.height * 2)
					rgb565 = new byte[out.width * out.height * 2];
				if (bmp == null || bmp.getWidth() != out.width
						|| bmp.getHeight() != out.height
						|| !bmp.getConfig().equals(Bitmap.Config.RGB_565))
					bmp = Bitmap.createBitmap(out.width, out.height,
							Bitmap.Config.RGB_565);
				Bitmap video = voipAndroidManager.createBitmapWithVoipImage(out,
						yuv, rgb565, bmp);

				int neww = 0;
				int newh = 0;
				if (!needRotateImageMyself()) {

					if (targetVideoCanvas == null)
						targetVideoCanvas = new Canvas();
					matrix.reset();
					// out.rotation counts quarter turns, so the frame turns by rotation*90 degrees
					// about its centre.
					matrix.setRotate(out.rotation * 90, video.getWidth() / 2,
							video.getHeight() / 2);
					// 横向
					if (out.rotation % 2 != 0) {
						// Rotating a non-square frame an odd number of quarter turns about its
						// centre shifts its bounds: 640x480 at rotation 1 spans x 80..560 and y
						// -80..560, and offset (640-480)/2 = 80 moves it to 0..480 and 0..640.
						int offset = (video.getWidth() - video.getHeight()) / 2;
						matrix.postTranslate(-offset, offset);

						if (out.isFrontCamera) {
							// Mirroring comes after rotation, so the pivot is the centre of the
							// rotated frame, whose width and height are swapped.
							matrix.postScale(-1, 1, video.getHeight() / 2,
									video.getWidth() / 2);
						}
					} else {
						if (out.isFrontCamera) {
							matrix.postScale(-1, 1, video.getWidth() / 2,
									video.getHeight() / 2);
						}
					}
					dstR.set(0, 0, bmp.getWidth(), bmp.getHeight());
					deviceR.set(0, 0, 0, 0);
					// Output size comes from mapping the frame bounds through the matrix, giving
					// 480x640 in the example above.
					matrix.mapRect(deviceR, dstR);
					neww = Math.round(deviceR.width());
					newh = Math.round(deviceR.height());
				} else {
					// 这里目标图片的width和height与原图片的width和height不一样
					if (out.rotation % 2 == 0) {
						// Here the size is derived directly: odd rotations swap width and height.
						neww = video.getWidth();
						newh = video.getHeight();
					} else {
						neww = video.getHeight();
						newh = video.getWidth();
					}
				}

				// Reused across frames while its size and RGB_565 config still fit.
				if (targetVideo == null || targetVideo.getWidth() != neww
						|| targetVideo.getHeight() != newh
						|| !targetVideo.getConfig().equals(Bitmap.Config.RGB_565))
					targetVideo = Bitmap
							.createBitmap(neww, newh,
									Bitmap.Config.RGB_565);

				// Both checks read Build.MODEL, so this branch matches the earlier one and
				// targetVideoCanvas exists whenever it is used here.
				if (!needRotateImageMyself()) {
					targetVideoCanvas.setBitmap(targetVideo);
					targetVideoCanvas.drawBitmap(video, matrix, null);
					video = targetVideo;
					// Leaves the canvas holding no bitmap between frames.
					targetVideoCanvas.setBitmap(null);
				} else {


					// 9100 9300 设备处理图片

					int srcPixelLen = video.getWidth() * video.getHeight();

					if (srcPixels == null || srcPixels.length != srcPixelLen)
						srcPixels = new int[srcPixelLen];
					// srcPixels holds width*height ints and is reused while the size matches.
					video.getPixels(srcPixels, 0, video.getWidth(), 0, 0, video.getWidth(), video.getHeight());

					if (out.isFrontCamera) {
						switch (out.rotation)

						{
							case 3:
								// Rotation and mirroring happen in one pass; the helper receives
								// the current dstPixels and its return value becomes the buffer.
								dstPixels = imageUtils.rotate270AndMirror(dstPixels, srcPixels, neww, newh);
								break;
						}
					} else {
						switch (out.rotation) {
							case 0:
								if (dstPixels == null || dstPixels.length != neww * newh)
									dstPixels = new int[neww * newh];
								// Rotation 0 keeps the original size, so neww*newh equals
								// srcPixels.length and a straight copy suffices.
								System.arraycopy(srcPixels, 0, dstPixels, 0, srcPixels.length);
								break;
							case 1:
								dstPixels = imageUtils.rotate90(dstPixels, srcPixels, neww, newh);
								break;
						}
					}
					// Stride neww writes rows of the rotated width into targetVideo.
					targetVideo.setPixels(dstPixels, 0, neww, 0, 0, neww, newh);
					video = targetVideo;
				}
				showImage(video);
			} catch (Exception e) {
				Utils.debugFormat("onVoipPreviewDataCallback exception: %s",
						e.getMessage());
			}
		}
	}

	/**
	 * Selects the per-pixel rotation path in onVoipPreviewDataCallback instead of drawing through
	 * matrix.
	 */
	private boolean needRotateImageMyself() {

		return (Build.MODEL.equals("GT-I9300") || Build.MODEL.equals("GT-I9100"));
	}

	/**
	 * Decoded remote frames are not drawn here; this view shows only the local preview.
	 */
	@Override
	public void onVoipDecodedDataCallback(VoipImage out) {

	}

	@Override
	public void remoteVideoChanged(boolean add) {

	}

	/**
	 * Frames reach onVoipPreviewDataCallback only while this view is registered with the camera
	 * handler.
	 */
	public void startPreview() {
		cameraHandler.addListener(this);
	}

	public void stopPreview() {
		cameraHandler.removeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters on detach so a removed view stops receiving preview frames.
		stopPreview();
	}
}
