/*
 * Plays an animated PNG from a file or asset path by decoding one frame at a time and drawing it
 * scaled to fit. play stops any current run and calls loadPng, which builds a decoder and
 * schedules a background fetch. Each decoded frame arrives in onFrameDecoded and waits out the
 * previous frame's duration. renderFrame then posts a UI task that redraws and either fetches the
 * next frame or restarts the file. The stop flag, shared across threads, makes late callbacks do
 * nothing after stopPlay, and frame bitmaps are recycled through a one-slot pool.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.util.Pools;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import me.torrenor.mobilecg.constant.Scheme;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.utilscore.apng.ApngFrameCallback;
import me.torrenor.mobilecg.utilscore.apng.PngAndroid;
import me.torrenor.mobilecg.utilscore.apng.PngFrameReadHelper;

public class ApngPlayView extends View implements ApngFrameCallback {
    /**
     * Tags that let pending UI render tasks and background fetch tasks be cancelled as a group.
     */
    private static final String RENDER_FRAME = "render_frame";
    private static final String FETCH_FRAME = "fetch_frame";
    private boolean stop = false;
    private PngFrameReadHelper.FrameDecoder frameDecoder;
    private String playingFilePath;
    private int alreadyPlayTimes;
    private long previousRenderTimeStamp;
    private int currentFrameDuration;
    /**
     * Minimum frame duration in milliseconds; shorter frame delays are raised to it.
     */
    private int defaultDelayTime = 75;
    public static final int INFINITE = 0;
    public static final int ONE_SHOT = 1;
    /**
     * Number of passes to play: 0 (INFINITE) repeats forever and ONE_SHOT plays once.
     */
    private int playTimes = 0;
    // 当前正在显示的图片
    private PngFrame currentFrame;
    // 目标显示的宽高
    private Rect dstRect = new Rect();
    // 要从原图复制的宽高
    private Rect srcRect = new Rect();
    private Canvas copyCanvas = new Canvas();
    private PlayerCallback playerCallback;
    /**
     * Holds at most one spare bitmap, which copyBitmap reuses when its size matches.
     */
    private Pools.Pool<Bitmap> framePool = new Pools.SimplePool<>(1);

    public ApngPlayView(Context context) {
        super(context);
        init();
    }

    public ApngPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApngPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scales the frame to fit the view, keeping its aspect ratio, and centres it. For example,
        // a 200x100 bitmap (ratio 2.0) in a 300x300 view (ratio 1.0) is drawn at 300x150, at left
        // 0 and top 75.
        if (currentFrame != null) {
            srcRect.set(0, 0, currentFrame.bitmap.getWidth(), currentFrame.bitmap.getHeight());
            float picRatio = 1.0f * currentFrame.bitmap.getWidth() / currentFrame.bitmap.getHeight();
            float viewRatio = 1.0f * getWidth() / getHeight();
            float dstWidth;
            float dstHeight;
            if (picRatio >= viewRatio) {
                dstWidth = getWidth();
                dstHeight = dstWidth / picRatio;
            } else {
                dstHeight = getHeight();
                dstWidth = dstHeight * picRatio;
            }
            int left = (int) ((getWidth() - dstWidth) / 2);
            int top = (int) ((getHeight() - dstHeight) / 2);
            dstRect.set(0, 0, (int) dstWidth, (int) dstHeight);
            canvas.save();
            canvas.translate(left, top);
            canvas.drawBitmap(currentFrame.bitmap, srcRect, dstRect, null);
            canvas.restore();
        }
    }

    public void setDefaultDelayTime(int defaultDelayTime) {
        this.defaultDelayTime = defaultDelayTime;
    }

    public void play(String filePath) {
        this.playingFilePath = filePath;
        // An empty path is stored but nothing else changes, so any playback in progress continues.
        if (!TextUtils.isEmpty(filePath)) {
            stopPlay();
            clearPool();
            reset();
            loadPng(filePath);
        }
    }

    private void reset() {
        this.setStop(false);
        alreadyPlayTimes = 0;
    }

    private void loadPng(String filePath) {
        // Drops any fetch still queued for the old decoder before that decoder is closed.
        BackgroundExecutor.cancelAll(FETCH_FRAME, true);
        if (frameDecoder != null) {
            frameDecoder.close();
            frameDecoder = null;
        }
        InputStream inputStream = null;
        Utils.printUtilLog("APNGPlay - loadPng file: " + filePath);
        // Only the file and asset prefixes are handled. For any other path, or if opening fails,
        // inputStream stays null, no decoder is built and fetchFrame does nothing.
        if (filePath.startsWith(Scheme.FILE.toString())) {
            String path = filePath.substring(Scheme.FILE.toString().length());
            File file = new File(path);
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (filePath.startsWith(Scheme.ASSET.toString())) {
            String path = filePath.substring(Scheme.ASSET.toString().length());
            try {
                inputStream = this.getContext().getAssets().open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                frameDecoder = PngAndroid.createFrameDecoder(this.getContext(), inputStream, this);
            } catch (Exception e) {
                e.printStackTrace();
                // Reached only when building the decoder throws.
                onFail();
            }
        }
        fetchFrame();
    }

    private void onFail() {
        if (playerCallback != null) {
            playerCallback.loadFail();
        }
        stopPlay();
    }

    private void fetchFrame() {
        if (frameDecoder != null) {
            // The decoder was given this view as its ApngFrameCallback, so decoded frames come
            // back through onFrameDecoded. Exceptions here are only logged.
            BackgroundExecutor.execute(() -> {
                try {
                    Utils.printUtilLog("APNGPlay fetch next");
                    frameDecoder.fetchNextFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, FETCH_FRAME, FETCH_FRAME, BackgroundExecutor.ThreadType.CALCULATION);
        }
    }

    /**
     * frameDecoder is not set to null here; loadPng does that when it replaces the decoder.
     * Setting the stop flag makes onFrameDecoded drop frames that arrive after this call.
     */
    public void stopPlay() {
        Utils.printUtilLog("APNGPlay stop play");
        BackgroundExecutor.cancelAll(FETCH_FRAME, true);
        UiThreadExecutor.cancelAll(RENDER_FRAME);
        if (frameDecoder != null) {
            frameDecoder.close();
        }
        setStop(true);
        releaseToFramePool(currentFrame);
    }


    @Override
    public void onFrameDecoded(int index, int delay, Bitmap bitmap, int frames) {
        Utils.printUtilLog("onFrameDecoded index: %d total: %d isstop: %s", index, frames, isStop());
        if (!isStop()) {
            // For example, a delay of 40 becomes 75 with the default.
            if (delay < defaultDelayTime) {
                delay = defaultDelayTime;
            }
            PngFrame frame = new PngFrame();
            frame.bitmap = copyBitmap(bitmap);
            frame.frameIndex = index;
            frame.duration = delay;
            long renderTimeStamp = System.currentTimeMillis();
            // Time since the previous frame was handed off. If this is less than that frame's
            // duration, the calling thread sleeps for the rest: a duration of 100 and an interval
            // of 30 give a 70 ms sleep before rendering.
            int decodeInterval = (int) (renderTimeStamp - previousRenderTimeStamp);
            Utils.printUtilLog("onFrameDecoded decodeInterval: %d currentFrameDuration: %d", decodeInterval, currentFrameDuration);
            // The first frame of the first pass has no previous duration to wait for.
            if (index == 0 && alreadyPlayTimes == 0) {
                renderFrame(frame, frames);
            } else if (decodeInterval >= currentFrameDuration) {
                renderFrame(frame, frames);
            } else {
                long sleepTime = currentFrameDuration - decodeInterval;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                renderFrame(frame, frames);
            }
        }
    }

    private void renderFrame(PngFrame frame, int frames) {
        // The outgoing frame's bitmap goes back to the pool so that copyBitmap can reuse it for
        // the next frame.
        releaseToFramePool(currentFrame);
        currentFrame = frame;
        currentFrameDuration = frame.duration;
        UiThreadExecutor.runTask(RENDER_FRAME, () -> {
            if (!isStop()) {
                invalidate();
                // The next frame is fetched only after this one is shown, so only one frame is in
                // flight at a time. On the last frame a pass is counted: with playTimes 2, the
                // first pass replays and the second stops and reports the end of play. A
                // single-frame file counts every render as a pass.
                if (frames > 1 && frame.frameIndex < frames - 1) {
                    fetchFrame();
                } else {
                    this.alreadyPlayTimes++;
                    //play times is zero indicate infinite
                    if (playTimes == 0 || alreadyPlayTimes < playTimes) {
                        // Replays by reloading the file from the start on a background thread.
                        BackgroundExecutor.execute(() ->
                                rePlay(), FETCH_FRAME, FETCH_FRAME, BackgroundExecutor.ThreadType.CALCULATION);
                    } else {
                        stopPlay();
                        onPlayEnd();
                    }
                }
            }
        }, 0);
        // Set after posting, so the next decode interval is measured from this point.
        previousRenderTimeStamp = System.currentTimeMillis();
    }

    private Bitmap copyBitmap(Bitmap srcBitmap) {
        Bitmap cacheBitmap = framePool.acquire();
        // A pooled bitmap is reused only if its width and height match. It is cleared first so
        // that transparent areas don't keep old pixels. Otherwise a new mutable ARGB_8888 copy is
        // made.
        if (cacheBitmap == null || cacheBitmap.getWidth() != srcBitmap.getWidth()
                || cacheBitmap.getHeight() != srcBitmap.getHeight()) {
            Utils.printUtilLog("APNGPlayer cache bitmap null");
            cacheBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            copyCanvas.setBitmap(cacheBitmap);
            copyCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            copyCanvas.drawBitmap(srcBitmap, 0, 0, null);
        }
        return cacheBitmap;
    }

    /**
     * Synchronized because the flag is read and written on both the UI thread and background
     * threads.
     */
    public synchronized boolean isStop() {
        return stop;
    }

    public synchronized void setStop(boolean stop) {
        this.stop = stop;
    }

    // 当前帧回收到对象池
    private void releaseToFramePool(PngFrame frame) {
        if (frame != null) {
            // A full pool simply drops the bitmap. The exception that SimplePool throws when the
            // same bitmap is released twice is ignored.
            try {
                framePool.release(frame.bitmap);
            } catch (Exception ignored) {
            }
        }
    }

    final void rePlay() {
        Utils.printUtilLog("APNGPlay replay");
        loadPng(playingFilePath);
    }

    /**
     * One decoded frame: its bitmap, its index in the animation and its display duration in
     * milliseconds.
     */
    class PngFrame {
        Bitmap bitmap;
        int frameIndex;
        int duration;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    /**
     * Empties the pool by acquiring until it returns null, which lets the spare bitmap go.
     */
    public void clearPool() {
        Bitmap cacheBitmap = framePool.acquire();
        while (cacheBitmap != null) {
            cacheBitmap = framePool.acquire();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
        clearPool();
    }


    /**
     * Notified when building a decoder throws, and when all passes have played.
     */
    interface PlayerCallback {
        void loadFail();

        void playEnd();
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    private void onPlayEnd() {
        Utils.printUtilLog("APNGPlay on play end");
        if (playerCallback != null) {
            playerCallback.playEnd();
        }
    }
}
