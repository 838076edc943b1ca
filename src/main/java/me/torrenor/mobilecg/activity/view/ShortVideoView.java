/*
 * Shows a short video message inside a chat bubble. It starts and stops playback through the VoIP
 * manager, receives decoded frames and end notifications through the nested VideoMsgCallback, and
 * draws the latest frame, a thumbnail or an icon-font placeholder clipped to a rounded shape. The
 * callback holds the view only weakly and is kept by the manager, so a reattached view can take
 * over a playback already running for the same file and message UUID. isVideoPlaying, withAudio
 * and videoMsgPlayerCallback are changed under the view's monitor by the start and stop methods.
 * Attaching reloads the thumbnail and starts or resumes playback; detaching hides frames, stops
 * silent playback and clears images.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.IShortVideoView;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.IconFontHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IIconFont;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.OnVideoPlayCallback;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

public class ShortVideoView extends CostumeVideoView implements IShortVideoView {
    /**
     * Local path that is played and compared against notifications; setFileName turns http URLs
     * into a path from the file handler.
     */
    String fileName;
    /**
     * Set by audio start and by resuming on attach. Cleared by stops with stopAudio or without
     * remainVideo, and by an end code for this file. Detaching keeps playback running while it is
     * true.
     */
    boolean withAudio = false;
    /**
     * Blocks startPlayingVideoMessage from starting a second playback until a stop, a reset or
     * setIsVideoPlaying(false) clears it.
     */
    boolean isVideoPlaying = false;
    CallBack callBack;
    boolean isJumpVideo;
    /**
     * When false, decoded frames are dropped before any buffer is allocated.
     */
    private boolean acceptDecodeImage = true;
    private OnVideoPlayCallback callback;
    /**
     * Callback handed to the manager; reused across starts and dropped when playback stops without
     * remainVideo.
     */
    private VideoMsgCallback videoMsgPlayerCallback;
    IFileHandler fileHandler;
    ISystemStatus systemStatus;
    IEventSender eventSender;
    IIconFont iconFontHandler;
    IImageUtils imageUtils;
    IVoipAndroidManager voipAndroidManager;

    /**
     * Fallback image drawn in onDraw while no decoded frame is held.
     */
    Bitmap thumbImage;
    /**
     * Offscreen bitmap the size of the view, where the frame is composited with the rounded mask
     * before going to the screen.
     */
    Bitmap maskVideo;
    Paint maskPaint;
    /**
     * Cached rounded outline; rebuilt when it is null or when setSendByMe sets updateMaskPath.
     */
    Path maskPath;

    private int cornerRadius;
    private boolean sendByMe;
    private boolean updateMaskPath;

    /**
     * Last requested thumbnail URL; asynchronous results for any other URL are ignored.
     */
    String thumbImageUrl;
    String msgUUID;
    /**
     * States passed to CallBack.shortVideoState; onDraw reports NORMAL when it has a frame or
     * thumbnail and NO_VIDEO_NO_COSTUME otherwise.
     */
    public static final int NORMAL = 0;
    public static final int NO_COSTUME = 1;
    public static final int NO_VIDEO = 2;
    public static final int NO_VIDEO_NO_COSTUME = 3;

    private static final String SHORT_VIDEO_DEFAULT_BITMAP = "N";
    private static final int SHORT_VIDEO_DEFAULT_COLOR = 0xFFDEE3E6;
    /**
     * Placeholder margin in dp, multiplied by the one_dp dimension at draw time.
     */
    private static final int SHORT_VIDEO_DEFAULT_OFFSET = 3;

    /**
     * Field initializers run before the constructor bodies call init_(), so the listener already
     * exists when init registers it.
     */
    private View.OnAttachStateChangeListener onAttachStateChangeListener = new VideoMsgOnAttachStateChangeListener();

    public ShortVideoView(Context context) {
        super(context);
        init_();
    }

    public ShortVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ShortVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Views created in code are not inflated, so each build variant calls onFinishInflate itself
     * before returning.
     */
    public static ShortVideoView build(Context context) {
        ShortVideoView instance = new ShortVideoView(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        init();
    }

    public static ShortVideoView build(Context context, AttributeSet attrs) {
        ShortVideoView instance = new ShortVideoView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ShortVideoView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ShortVideoView instance = new ShortVideoView(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void setCallback(OnVideoPlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Resolves the corner radius and the shared handler singletons the other methods depend on. It
     * also registers the attach listener, which drives starting and stopping playback.
     */
    public void init() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.solrofen_dimen_10);
        fileHandler = FileHandler.getInstance_(getContext());
        systemStatus = SystemStatus.getInstance_();
        eventSender = EventSender.getInstance_();
        iconFontHandler = IconFontHandler.getInstance_(getContext());
        imageUtils = ImageUtils.getInstance_(getContext());
        voipAndroidManager = VoipAndroidManager.getInstance_(getContext());
        addOnAttachStateChangeListener(onAttachStateChangeListener);
        invalidate();
    }

    @Override
    void clear() {
        super.clear();
        thumbImage = null;
    }

    /**
     * Does nothing for a null name, while already playing, or for an http URL, so only local files
     * reach the manager; the false flag is the audio switch that startPlayingAudioInVideo sets to
     * true.
     */
    @Override
    synchronized public IShortVideoView startPlayingVideoMessage(
            String fileName) {
        if (!Utils.isNull(fileName) && !isVideoPlaying && !isHttpUrl(fileName)) {
            if (videoMsgPlayerCallback == null) {
                videoMsgPlayerCallback = new VideoMsgCallback();
            }
            videoMsgPlayerCallback.setShortVideoView(this);
            videoMsgPlayerCallback.setVideoFilename(fileName);
            videoMsgPlayerCallback.setHide(false);
            voipAndroidManager.startPlayingVideoMessage(fileName, false, videoMsgPlayerCallback);
            this.isVideoPlaying = true;
            Utils.debugFormat("ShortVideoView : %s startPlayingVideoMessage : fileName: %s , withAudio : %s msguuid: %s", this, fileName, withAudio, msgUUID);
        }
        return this;
    }

    @Override
    synchronized public IShortVideoView startPlayingAudioInVideo(String filename) {
        Utils.debugFormat("##### ShortVideoView: %s startPlayingAudioInVideo filename: %s msguuid: %s", this, filename, msgUUID);
        this.withAudio = true;
        if (videoMsgPlayerCallback == null) {
            videoMsgPlayerCallback = new VideoMsgCallback();
        }
        videoMsgPlayerCallback.setShortVideoView(this);
        videoMsgPlayerCallback.setVideoFilename(filename);
        videoMsgPlayerCallback.setHide(false);
        voipAndroidManager.startPlayingVideoMessage(filename, true, videoMsgPlayerCallback);
        this.isVideoPlaying = true;
        return this;
    }

    synchronized public void setIsVideoPlaying(boolean isVideoPlaying) {
        Utils.debugFormat("##### ShortVideoView: %s setIsVideoPlaying : %s msgUUid: %s", this, isVideoPlaying, msgUUID);
        this.isVideoPlaying = isVideoPlaying;
    }

    /**
     * Passes remainVideo true, so the callback and isVideoPlaying survive and only the audio is
     * stopped; withAudio is cleared again afterwards.
     */
    @Override
    public void stopPlayingAudioInVideo(String filename) {
        Utils.debugFormat("ShortVideoView stopPlayingAudioInVideo stop");
        stopPlayingVideoMessage(filename, true, true);
        this.withAudio = false;
    }

    /**
     * Case-insensitive prefix test, so "https" and "HTTP" addresses also count as remote.
     */
    private boolean isHttpUrl(String url) {
        return url.toLowerCase().startsWith("http");
    }

    @Override
    synchronized public IShortVideoView stopPlayingVideoMessage(String filename, boolean remainVideo, boolean stopAudio) {
        Utils.debugFormat("##### 1 ShortVideoView: %s stopPlayingVideoMessage : fileName: %s , withAudio : %s,remainVideo:%s isVideoPlaying: %s msgUUid: %s", this, filename, withAudio, remainVideo, isVideoPlaying, msgUUID);
        // The manager is only called for a playing view with a non-empty local name; anything else
        // just forgets the callback.
        if (isVideoPlaying && !TextUtils.isEmpty(filename)) {
            if (!isHttpUrl(filename)) {
                voipAndroidManager.stopPlayingVideoMessage(filename, remainVideo, stopAudio, videoMsgPlayerCallback);
                // A full stop forgets the callback and resets both flags, so the next start
                // creates a fresh callback; with remainVideo only the audio flag may change.
                if (!remainVideo) {
                    videoMsgPlayerCallback = null;
                    setIsVideoPlaying(false);
                    this.withAudio = false;
                }
                if (stopAudio) {
                    withAudio = false;
                }
                Utils.debugFormat("##### 4 ShortVideoView stopPlayingVideoMessage : fileName: %s , withAudio : %s,remainVideo:%s ", filename, withAudio, remainVideo);
            } else {
                Utils.debug("##### 3 ShortVideoView stopPlayingVideoMessage ");
            }
        } else {
            Utils.debug("##### 2 ShortVideoView stopPlayingVideoMessage ");
            videoMsgPlayerCallback = null;
        }
        return this;
    }

    /**
     * Clears local state without calling the manager, so playback owned elsewhere continues and a
     * later start is no longer blocked.
     */
    public void resetShortVideoViewWithoutStopPlaying() {
        setIsVideoPlaying(false);
        this.withAudio = false;
        videoMsgPlayerCallback = null;
    }

    @Override
    public IShortVideoView setFileName(String fileName) {
        // A null name also drops the held frame, so onDraw falls back to the thumbnail or
        // placeholder.
        if (Utils.isNull(fileName)) {
            this.fileName = null;
            this.video = null;
        } else {
            if (isHttpUrl(fileName)) {
                this.fileName = fileHandler.getLocalVideoFilePath(fileName);
            } else {
                this.fileName = fileName;
            }
            Utils.debugFormat("ShortVideo setFileName %s", fileName);
        }
        return this;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    @Override
    public boolean isWithAudio() {
        return withAudio;
    }

    @Override
    public IShortVideoView setWithAudio(boolean withAudio) {
        this.withAudio = withAudio;
        return this;
    }

    /**
     * Invoked by VideoMsgCallback after its own handling; without a file name the notification is
     * ignored.
     */
    public void videoMsgPlayerNotify(String file, int code) {
        if (TextUtils.isEmpty(file)) {
            Utils.debugFormat("ShortVideo: >> videoMsgPlayerNotify >> code: %d", code);
        } else {
            Utils.debugFormat("ShortVideo: >> videoMsgPlayerNotify >> code: %d,file:%s", code, file);
        }
        if (this.fileName == null) {
            Utils.debug("##### ShortVideo: >> videoMsgPlayerNotify >> code filename is null and return directly");
            return;
        }
        switch (code) {
            // Codes 0, -1 and -2 all fire the end callback for whatever file ended, but withAudio
            // is only cleared when the ended file is this view's file.
            case 0:
            case -1:
            case -2: {
                if (callback != null) {
                    callback.end(file);
                }
                if (TextUtils.equals(this.fileName, file)) {
                    withAudio = false;
                }
            }
            break;
        }
    }

    public void videoMsgDecodedImage(final VoipImage out) {
        try {
            if (isAcceptDecodeImage()) {
                // Buffers are reused while the frame size stays the same. For example, a 640x480
                // frame needs 640*480*3/2 = 460800 bytes of YUV and 640*480*2 = 614400 bytes of
                // RGB565.
                if (yuv == null || yuv.length != out.width * out.height * 3 / 2) {
                    yuv = new byte[out.width * out.height * 3 / 2];
                }

                if (rgb565 == null || rgb565.length != out.width * out.height * 2) {
                    rgb565 = new byte[out.width * out.height * 2];
                }
                // The RGB565 bitmap is recreated on any size or config change, so the manager
                // always converts into a matching target.
                if (bmp == null || bmp.getWidth() != out.width || bmp.getHeight() != out.height || !bmp.getConfig().equals(Bitmap.Config.RGB_565)) {
                    bmp = Bitmap.createBitmap(out.width, out.height, Bitmap.Config.RGB_565);
                }
                Bitmap bitmap = voipAndroidManager.createBitmapWithVoipImage(out, yuv, rgb565, bmp);
                showImage(bitmap);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (paint == null) {
                paint = new Paint();
            }

            // Priority is the latest decoded frame, then the thumbnail, then the placeholder; a
            // thumbnail still reports NORMAL.
            Bitmap v = null;
            int state = NORMAL;
            if (this.video != null) {
                v = this.video;
            } else if (this.thumbImage != null) {
                v = this.thumbImage;
            } else {
                //没有缩略图，又没有视频时画一个灰色的N字符
                state = NO_VIDEO_NO_COSTUME;
                doNoCostumeNoVideo(canvas);
            }
            if (v != null) {
                drawVideoOnly(canvas, v);
            }

            // The state is reported on every draw, not only when it changes.
            if (callBack != null) {
                callBack.shortVideoState(this, state);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Utils.debugFormat("ShortVideoView onDraw: %s", t.getMessage());
        }
    }

    /**
     * Draws the placeholder character with the icon font, sized to fit the shorter side minus a
     * margin on each side.
     */
    private void doNoCostumeNoVideo(Canvas canvas) {
        paint.setTypeface(iconFontHandler.getIconFont());
        int offset = getResources().getDimensionPixelSize(R.dimen.one_dp) * SHORT_VIDEO_DEFAULT_OFFSET;
        int width = getWidth();
        int height = getHeight();
        int size;
        // Picks the shorter side. For a 300x200 view with one_dp of 3 px, the offset is 9 and the
        // size is 200 - 18 = 182.
        if (1.0f * width / height > 1) {
            size = height - offset * 2;
        } else {
            size = width - offset * 2;
        }
        // A view smaller than twice the offset gives a negative size, and then nothing is drawn.
        if (size >= 0) {
            paint.setTextSize(size);
            paint.setColor(SHORT_VIDEO_DEFAULT_COLOR);
            // drawText takes the baseline as y. With the numbers above, x = (300-182)/2 = 59 and y
            // = (200+182)/2 = 191, which centres the glyph box.
            canvas.drawText(SHORT_VIDEO_DEFAULT_BITMAP, (width - size) / 2, (height + size) / 2, paint);
        }
    }

    /**
     * Composites the frame into maskVideo through the rounded path, then copies maskVideo onto the
     * view's canvas.
     */
    private void drawVideoOnly(Canvas canvas, Bitmap v) {
        if (paint == null) {
            paint = new Paint();
        }
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(0xFF000000);
            maskPaint.setStyle(Paint.Style.FILL);
        }
        if (v != null) {
            // The destination rect and the crop from calculateAdjust are recomputed only when the
            // inherited update flag is set or they are missing; resetting the flag here keeps
            // later draws from recomputing.
            if (update || videoRect == null) {
                videoRect = new Rect(0, 0, getWidth(), getHeight());
            }
            if (adjust == null || update) {
                adjust = calculateAdjust(v.getWidth(), v.getHeight(), videoRect.width(), videoRect
                        .height(), 0);
                update = false;
            }
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);

            // The offscreen bitmap is recreated when it is missing, recycled or no longer the size
            // of the view.
            if (maskVideo == null || maskVideo.isRecycled() ||
                    maskVideo.getWidth() != videoRect.width() || maskVideo.getHeight() != videoRect.height()) {
                maskVideo = Bitmap.createBitmap(videoRect.width(), videoRect.height(), Bitmap.Config.ARGB_8888);
            }
            maskVideoCanvas.setBitmap(maskVideo);
            if (maskPath == null || updateMaskPath) {
                updateMaskPath = false;
                maskPath = createMaskPath(videoRect);
            }
            // The filled path is drawn first, so the frame drawn with the second mode has the
            // rounded shape to composite against.
            maskPaint.setXfermode(xfermodeSrc);
            maskVideoCanvas.drawPath(maskPath, maskPaint);

            paint.setXfermode(xfermodeSrcIn);
            // Crops adjust.x and adjust.y from each side of the source. For example, a 640x480
            // frame with adjust (80, 0) uses columns 80 to 560 and all rows.
            srcRect.set(adjust.x, adjust.y, v.getWidth() - adjust.x, v
                    .getHeight() - adjust.y);
            dstRect.set(videoRect);
            // A recycled bitmap cannot be drawn, so the frame is skipped but the mask is still
            // copied out.
            if (!v.isRecycled()) {
                maskVideoCanvas.drawBitmap(v, srcRect, dstRect, paint);
            }
            // The mode is reset so the final copy to the screen draws maskVideo as is.
            paint.setXfermode(null);
            srcRect.set(0, 0, maskVideo.getWidth(), maskVideo.getHeight());
            dstRect.set(videoRect);
            canvas.drawBitmap(maskVideo, srcRect, dstRect, paint);
        }
    }

    /**
     * Android's addRoundRect reads radii as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left. Sent messages get a square top-right corner; received ones get a square
     * top-left corner.
     */
    private Path createMaskPath(Rect rect) {
        Path path = new Path();
        int r = cornerRadius;
        float[] radii;
        if (isSendByMe()) {
            radii = new float[]{r, r, 0, 0, r, r, r, r};
        } else {
            radii = new float[]{0, 0, r, r, r, r, r, r};
        }
        RectF rectF = new RectF(rect);
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        return path;
    }

    @Override
    public IShortVideoView setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * A result for any URL other than the current thumbImageUrl is dropped, so a late load for an
     * earlier URL cannot overwrite the current one.
     */
    public void onSetThumbImage(String url, Bitmap image) {
        if (TextUtils.equals(thumbImageUrl, url)) {
            this.thumbImage = image;
            Bitmap tmpVideo = this.video;
            if (tmpVideo != null && image != null) {
                // update() is called only when both a frame and a thumbnail exist and their sizes
                // differ.
                if (tmpVideo.getWidth() != image.getWidth() || tmpVideo.getHeight() != image.getHeight()) {
                    update();
                }
            }
            // postInvalidate can be called from any thread, so the loader's callback thread does
            // not matter.
            postInvalidate();
        }
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }

    /**
     * The URL is stored before the request, so the result matches it in onSetThumbImage; 0, 0 are
     * the sizes passed to the loader.
     */
    public void setThumbImageUrl(String url) {
        this.thumbImageUrl = url;
        imageUtils.getBitmapByUrl(url, 0, 0, (u, image) -> {
            onSetThumbImage(u, image);
        });
    }

    @Override
    public void stopPlaying() {
        Utils.debugFormat("##### ShortVideo stopPlaying %s", fileName);
        // A full stop: remainVideo is false, and audio is stopped only if it was playing.
        stopPlayingVideoMessage(fileName, false, this.withAudio);
    }

    public void setIsJumpVideo(boolean isJumpVideo) {
        this.isJumpVideo = isJumpVideo;
    }

    public void setAcceptDecodeImage(boolean acceptDecodeImage) {
        this.acceptDecodeImage = acceptDecodeImage;
    }

    public boolean isAcceptDecodeImage() {
        return acceptDecodeImage;
    }

    synchronized public VideoMsgCallback getVideoMsgPlayerCallback() {
        return videoMsgPlayerCallback;
    }

    /**
     * Binds the callback back to this view so frames and end notifications reach it.
     */
    synchronized public void setVideoMsgPlayerCallback(VideoMsgCallback videoMsgPlayerCallback) {
        this.videoMsgPlayerCallback = videoMsgPlayerCallback;
        if (videoMsgPlayerCallback != null)
            videoMsgPlayerCallback.setShortVideoView(this);
    }

    public boolean isSendByMe() {
        return sendByMe;
    }

    /**
     * Marks the cached mask path as stale so the next draw rebuilds the corners for the new side.
     */
    public void setSendByMe(boolean sendByMe) {
        this.sendByMe = sendByMe;
        this.updateMaskPath = true;
    }

    /**
     * Ties playback to window attachment: attach reloads and starts or resumes, detach hides and
     * stops.
     */
    class VideoMsgOnAttachStateChangeListener implements OnAttachStateChangeListener {

        @Override
        public void onViewAttachedToWindow(View v) {
            if (videoMsgPlayerCallback != null) {
                videoMsgPlayerCallback.setHide(false);
            }
            // The thumbnail is requested again on every attach, because detaching clears it.
            if (!TextUtils.isEmpty(thumbImageUrl)) {
                imageUtils.getBitmapByUrl(thumbImageUrl, 0, 0, (url, image) -> {
                    onSetThumbImage(url, image);
                });
            }
            // Playback is started only for a view with a file name when isTexture2() returns
            // false.
            if (!TextUtils.isEmpty(fileName) && !isTexture2()) {
                boolean needStart = true;
                VoipAndroid.VideoMsgPlayerCallback cb = voipAndroidManager.getVideoMsgPlayerCallback();
                // If the manager's current callback is for the same file and message UUID, the
                // view takes it over and marks itself playing with audio instead of starting
                // again.
                if (cb != null && cb instanceof VideoMsgCallback) {
                    VideoMsgCallback vmcb = (VideoMsgCallback) cb;
                    if (TextUtils.equals(fileName, vmcb.getVideoFilename())
                            && TextUtils.equals(msgUUID, vmcb.getMsgUUID())) {
                        //同一个视频，继续播放
                        needStart = false;
                        setVideoMsgPlayerCallback(vmcb);
                        setIsVideoPlaying(true);
                        setWithAudio(true);
                        vmcb.setHide(false);
                    }
                }
                if (needStart) {
                    // startPlayingVideoMessage itself skips the call while isVideoPlaying is still
                    // true or the name is an http URL.
                    startPlayingVideoMessage(fileName);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            Utils.debugFormat("ShortVideoView onDetached stop");
            // Hiding the callback makes it drop decoded frames while the view is off screen.
            if (videoMsgPlayerCallback != null) {
                videoMsgPlayerCallback.setHide(true);
            }
            if (!TextUtils.isEmpty(fileName)) {
                // Holding the view's monitor keeps the audio check and the stop together, so a
                // start or stop cannot run between them; playback with audio is left running.
                synchronized (ShortVideoView.this) {
                    if (!isWithAudio()) {
                        stopPlayingVideoMessage(fileName, false, isWithAudio());
                    }
                }
            }
            // Runs after the stop decision and drops the thumbnail, so attaching reloads it.
            clear();
        }
    }

    /**
     * Static, so it keeps no implicit reference to a view; the manager can keep it while views
     * come and go.
     */
    public static class VideoMsgCallback implements VoipAndroid.VideoMsgPlayerCallback {
        private String videoFilename;
        private boolean hide;
        /**
         * A weak reference lets the manager keep this callback without keeping a detached view
         * reachable.
         */
        private WeakReference<ShortVideoView> shortVideoViewWeakReference;
        private boolean isBurned;
        private int msgStatus;
        private String msgUUID;

        /**
         * Passing null unbinds the view, and later notifications then reach no view.
         */
        public void setShortVideoView(ShortVideoView shortVideoView) {
            if (shortVideoView == null) {
                shortVideoViewWeakReference = null;
            } else
                shortVideoViewWeakReference = new WeakReference<>(shortVideoView);
        }

        public void setVideoFilename(String videoFilename) {
            Utils.debugFormat("##### setVideoFilename %s filename: %s", this, videoFilename);
            this.videoFilename = videoFilename;
        }

        public void setIsBurned(boolean isBurned) {
            this.isBurned = isBurned;
        }

        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }

        public void setMsgUUID(String msgUUID) {
            this.msgUUID = msgUUID;
        }

        public String getMsgUUID() {
            return msgUUID;
        }

        public String getVideoFilename() {
            return videoFilename;
        }

        public void setHide(boolean hide) {
            this.hide = hide;
        }

        public boolean isHide() {
            return hide;
        }

        @Override
        public void videoMsgPlayerNotify(String file, int code) {
            switch (code) {
                // For each of these codes, null is passed to the manager's
                // updateVideoMessageListener before anything else happens.
                case 0:
                case -1:
                case -2: {
                    VoipAndroidManager.getInstance_(MainApp.getInstance()).updateVideoMessageListener(null);
                    Utils.debugFormat("##### videoMsgPlayerNotify code: %d filename: %s", code, file);
                    if (TextUtils.equals(videoFilename, file)) {
                        Utils.debugFormat("##### videoMsgPlayerNotify 2 msg status: %d msgUUid: %s isburned: %s", msgStatus, msgUUID, isBurned);
                        // For a burned message in status 1, 2, 3 or -2, the ending file must equal
                        // videoFilename before the delete event is sent and the normal dialog is
                        // closed.
                        if (isBurned && (msgStatus == 1 ||
                                msgStatus == 3 ||
                                msgStatus == 2 || msgStatus == -2)) {
                            sendBroadcastToDelete(msgUUID);
                            DialogHandle.getInstance_().closeNormalDialog();
                        }
                    }
                    // The stop event is sent for any of these codes, whether or not the file
                    // matches.
                    EventSender.getInstance_().sendVideoPlayStop();
                }
                break;
            }

            // Every code is forwarded, including ones not handled above; the view then does its
            // own filtering by file name.
            WeakReference<ShortVideoView> shortVideoViewWeakReference1 = this.shortVideoViewWeakReference;
            if (shortVideoViewWeakReference1 != null) {
                ShortVideoView shortVideoView = shortVideoViewWeakReference1.get();
                if (shortVideoView != null) {
                    shortVideoView.videoMsgPlayerNotify(file, code);
                }
            }
        }

        void sendBroadcastToDelete(String uuid) {
            Utils.debugFormat("##### sendBroadcastToDelete %s", uuid);
            EventSender.getInstance_().sendMsgDeleteEvent(uuid);
        }

        @Override
        public void videoMsgDecodedImage(VoipImage out) {
            WeakReference<ShortVideoView> shortVideoViewWeakReference1 = this.shortVideoViewWeakReference;
            // Frames are delivered only while not hidden, and only to a view whose current file
            // name equals this callback's file, so a reused view never shows another message's
            // frames.
            if (!hide && shortVideoViewWeakReference1 != null) {
                ShortVideoView shortVideoView = shortVideoViewWeakReference1.get();
                if (shortVideoView != null && TextUtils.equals(videoFilename, shortVideoView.getFileName())) {
                    shortVideoView.videoMsgDecodedImage(out);
                }
            }
        }
    }

}
