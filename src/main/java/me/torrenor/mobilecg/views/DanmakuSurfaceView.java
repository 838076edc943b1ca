/*
 * Scrolls danmaku text (comments) across a transparent SurfaceView drawn on top of other views,
 * using a worker thread that repaints about 60 times a second. Callers pass danmakus to
 * addDanmaku, which measures each text and queues it in a concurrent buffer. The render loop in
 * run clears the surface on each frame, draws and advances the danmakus on screen, and drops those
 * that have left the screen. While fewer danmakus are on screen than there are rows, it takes one
 * from the buffer each frame and gives it a random row. Surface callbacks and ILifeCycle callbacks
 * start and stop the loop, and setValidPlaceHeight must set the row count before anything is
 * placed.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.ILifeCycle;
import me.torrenor.mobilecg.activity.view.interfaces.ILifeCycleManager;
import me.torrenor.mobilecg.bean.Danmaku;
import me.torrenor.mobilecg.util.Utils;

public class DanmakuSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable, ILifeCycle {
    /**
     * Integer division gives 16 ms. It is both the frame target used for sleeping and the interval
     * handed to each danmaku.
     */
    private static final int PERIOD = 1000 / 60; //16ms

    private SurfaceHolder holder;

    private Paint clearPaint;

    private Xfermode mXfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private Paint paint;
    private Paint.FontMetrics fontMetrics;

    /**
     * Danmakus currently on screen. The render thread iterates over a copy of this list, so
     * removing items while the frame is drawn does not break the loop.
     */
    List<Danmaku> danmakus = new ArrayList<>();
    /**
     * Measured danmakus waiting for a free row. A ConcurrentLinkedQueue lets other threads add
     * entries while the render thread polls.
     */
    Queue<Danmaku> danmakuBuffer = new ConcurrentLinkedQueue<>();

    //key:line height value:previous word end pos
    SparseIntArray locationSet = new SparseIntArray();

    private int lineSpace;
    /**
     * Number of text rows that fit in validPlaceHeight. It caps how many danmakus are on screen,
     * because a new one is only pulled while the list is shorter than this.
     */
    private int validLines;
    private int screenWidth;
    private int validPlaceHeight;

    /**
     * Lowest row line, equal to validPlaceHeight rounded down to a multiple of lineSpace. It
     * clamps the random y.
     */
    private int maxHeight;

    private Random random = new Random();
    private boolean surfaceViewCreated = false;
    private ILifeCycleManager lifeCycleManager;

    /**
     * True in right-to-left layouts, where danmakus enter from the left edge and speed is negated.
     * Otherwise they enter from the right edge.
     */
    private boolean floatFromLeftToRight;
    private int initSpeed;
    private int speed;

    /**
     * keep run if drawing, otherwise will stop.
     */
    private volatile boolean isDrawing = false;

    public synchronized boolean isDrawing() {
        return isDrawing;
    }

    public synchronized void setIsDrawing(boolean isDrawing) {
        this.isDrawing = isDrawing;
    }

    public DanmakuSurfaceView(Context context) {
        super(context);
        init(null);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Paints, line spacing, screen width and surface setup are created only when attributes are
     * supplied. The one-argument constructor therefore leaves paint and holder unset.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes
                    (attrs, R.styleable.Solrofen_DanmakuSurfaceView, 0, 0);
            initSpeed = a.getInteger(R.styleable.Solrofen_DanmakuSurfaceView_hw_speed, 8);
            speed = initSpeed;
            int shadowColor = a.getColor(R.styleable.Solrofen_DanmakuSurfaceView_hw_shadowColor, Color.BLACK);
            int textSize = (int) a.getDimension(R.styleable.Solrofen_DanmakuSurfaceView_hw_fontSize, 16f);
            int textPadding = (int) a.getDimension(R.styleable.Solrofen_DanmakuSurfaceView_hw_textPadding, 4f);
            a.recycle();
            if (getContext() instanceof ILifeCycleManager) {
                lifeCycleManager = (ILifeCycleManager) getContext();
            }
            // Each row takes the font size plus padding. With the defaults of 16 and 4, rows are
            // 20 px apart.
            lineSpace = textSize + textPadding;

            paint = new Paint();
            paint.setTextSize(textSize);
            paint.setShadowLayer(5, 3, 3, shadowColor);
            paint.setAntiAlias(true);
            fontMetrics = paint.getFontMetrics();

            clearPaint = new Paint();
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(mXfermodeClear);

            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            // The width of the visible window frame at construction time is used as the horizontal
            // extent for entry, culling and removal.
            screenWidth = r.width();

            holder = getHolder();
            holder.addCallback(this);
            // The surface sits above the window and uses a transparent format, so any pixel the
            // CLEAR paint wipes shows the views underneath.
            setZOrderOnTop(true);
            holder.setFormat(PixelFormat.TRANSPARENT);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceViewCreated = true;
        if (lifeCycleManager != null) {
            lifeCycleManager.registerLifeCycle(this);
        }

        // The direction is chosen each time the surface is created, so a layout direction change
        // takes effect on the next create.
        boolean isRTL = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        if (isRTL) {
            floatFromLeftToRight = true;
            speed = -initSpeed;
        } else {
            floatFromLeftToRight = false;
            speed = initSpeed;
        }

        // Starting is posted one second later and not run immediately. closeDanmaku cancels this
        // post if the surface goes away first.
        delayStartDanmaku();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Utils.debugFormat("[Danmaku] surfaceChanged width: %d height: %d", width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceViewCreated = false;
        if (lifeCycleManager != null) {
            lifeCycleManager.unregisterLifeCycle(this);
        }
        closeDanmaku();
    }

    /**
     * Order matters here. The pending start is cancelled first so it cannot restart drawing, then
     * the flag stops the run loop, then the executor is shut down and all queued and on-screen
     * data is dropped.
     */
    private void closeDanmaku() {
        Utils.debug("danmaku close");
        cancelDanmakuStartDelay();
        setIsDrawing(false);

        if (danmakuThread != null) {
            // shutdown does not interrupt the running task. The loop ends because isDrawing is now
            // false.
            danmakuThread.shutdown();
        }
        danmakuThread = null;
        clearData();
    }

    private void clearData() {
        if (locationSet != null) {
            locationSet.clear();
        }

        if (danmakuBuffer != null) {
            danmakuBuffer.clear();
        }

        if (danmakus != null) {
            danmakus.clear();
        }
    }

    private void delayStartDanmaku() {
        postDelayed(danmakuStartRunnable, 1000);
    }

    private void cancelDanmakuStartDelay() {
        removeCallbacks(danmakuStartRunnable);
    }

    private Runnable danmakuStartRunnable = () -> startDanmaku();

    ExecutorService danmakuThread;

    /**
     * Does nothing while already drawing. A single-thread executor is created only if none exists,
     * and it runs this view's run loop.
     */
    final void startDanmaku() {
        Utils.debug("danmaku start");
        setVisibility(View.VISIBLE);
        if (!isDrawing()) {
            danmakus = new ArrayList<>();
            setIsDrawing(true);
            if(danmakuThread==null) {
                // The render thread is non-daemon and runs one step above normal priority.
                danmakuThread = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r);
                    if (t.isDaemon()) t.setDaemon(false);
                    t.setPriority(Thread.NORM_PRIORITY+1);
                    return t;
                });
                danmakuThread.execute(this);
            }
        }
    }

    /**
     * Danmakus with empty text are dropped. The pixel width is measured once here with the drawing
     * paint and is later used for placement, culling and removal.
     */
    public void addDanmaku(Danmaku danmaku) {
        if (!TextUtils.isEmpty(danmaku.getText())) {
            float textWidth = paint.measureText(danmaku.getText());
            danmaku.setLength((int) textWidth);
            danmakuBuffer.add(danmaku);
        }
    }

    /**
     * Runs on the render thread under the holder lock. It wipes the whole canvas with the CLEAR
     * paint before redrawing every danmaku.
     */
    private void drawDanmaku(Canvas canvas, int deltaTime) {
        canvas.drawPaint(clearPaint);

        List<Danmaku> list = new ArrayList<>(danmakus);

        // 飘屏
        for (Danmaku danmaku : list) {
            if ( isDanmakuInDrawingRect(danmaku)) {
                danmaku.draw(canvas, paint);
            }

            // Each danmaku is drawn at its old position first and only then advanced by deltaTime.
            // Its end position is then recorded for the overlap check.
            danmaku.computeX(deltaTime);
            putDanmakuPosToLocationMap(danmaku);

            // A danmaku moving left is removed once its right edge passes x = 0 (x < -length). One
            // moving right is removed once x passes screenWidth.
            if (floatFromLeftToRight ?
                    danmaku.getX() > screenWidth : danmaku.getX() < -danmaku.getLength()) {
                danmakus.remove(danmaku);
            }
        }

        // At most one new danmaku is pulled per frame, and only while there are fewer on screen
        // than rows. With validLines of 0 none is ever pulled, which also keeps getRandomDanmakuY
        // from calling nextInt(0).
        if (danmakus.size() < validLines) {
            addOnshowDanmaku();
        }
    }

    /**
     * 把弹幕的位置加到locationSet中
     */
    private void putDanmakuPosToLocationMap(Danmaku danmaku) {
        // Keyed by row y, the value is x plus length for leftward motion and x minus length for
        // rightward motion. Later danmakus on the same row overwrite earlier ones within a frame.
        // Entries are removed only by clearData.
        locationSet.put(danmaku.getY(),
                floatFromLeftToRight ? danmaku.getX()-danmaku.getLength() :danmaku.getX()+danmaku.getLength());
    }

    /**
     * 判断弹幕是否在绘制区域内
     */
    private boolean isDanmakuInDrawingRect(Danmaku danmaku) {
        // Rows outside [0, validPlaceHeight) are skipped for drawing but still move.
        if (danmaku.getY() >= validPlaceHeight || danmaku.getY() < 0) {
            return false;
        }

        // The danmaku is visible when its span [x, x + length) overlaps [0, screenWidth).
        int danmakuLeft = danmaku.getX();
        int danmakuRight = danmaku.getX() + danmaku.getLength();

        if(danmakuRight <= 0 || danmakuLeft >= screenWidth) {
            return false;
        }

        return true;
    }

    private void addOnshowDanmaku() {

        // Returns at once when the buffer is empty, so a frame with nothing queued adds nothing.
        Danmaku danmakuOnshow = danmakuBuffer.poll();
        if (danmakuOnshow == null) {
            return;
        }

        final int danmakuWidth = danmakuOnshow.getLength();
        // A new danmaku starts fully off screen, at x = screenWidth for leftward motion or at
        // -width for rightward motion.
        danmakuOnshow.setX(floatFromLeftToRight ? -danmakuWidth : screenWidth);
        danmakuOnshow.setY(getRandomDanmakuY());
        danmakuOnshow.setSpeed(speed);
        danmakuOnshow.setIntervalTime(PERIOD);

        //防止弹幕重叠
        Integer x = locationSet.get(danmakuOnshow.getY());
        // SparseIntArray.get returns 0 for an empty row, which never causes a shift because the
        // start x is screenWidth or negative. Example for leftward motion: screenWidth 1080,
        // recorded end 1150, width 200. Since 1080 < 1150, the new x becomes 1150 + 200 = 1350.
        if (x != null) {
            if(floatFromLeftToRight) {
                if (danmakuOnshow.getX() > x){ //当前弹幕XY与上一个弹幕重叠
                    danmakuOnshow.setX(x - danmakuWidth); //设置应该在的位置
                }
            }
            else {
                if (danmakuOnshow.getX() < x) { //当前弹幕XY与上一个弹幕重叠
                    danmakuOnshow.setX(x + danmakuWidth); //设置应该在的位置
                }
            }
        }
        danmakus.add(danmakuOnshow);
    }


    /**
     * Get a Y position for danmaku
     *
     * @return y position
     */
    private int getRandomDanmakuY() {
        // With lineSpace 20 and validPlaceHeight 70, validLines is 3 and maxHeight is 60, so y is
        // 20, 40 or 60. Subtracting fontMetrics.bottom turns that row line into a text baseline,
        // so descenders stay inside the row.
        int y = (random.nextInt(validLines) + 1) * lineSpace;
        if (y > maxHeight) {
            y = maxHeight;
        }

        y = y - ((int) fontMetrics.bottom);


        return y;
    }

    /**
     * Row count and maxHeight are derived from the height here. For example, 70 / 20 gives 3 rows
     * and a maxHeight of 60. lineSpace must already be set by init, or the division fails.
     */
    public synchronized void setValidPlaceHeight(int validPlaceHeight) {
        this.validPlaceHeight = validPlaceHeight;
        this.validLines = validPlaceHeight / lineSpace;
        this.maxHeight = (validPlaceHeight / lineSpace) * lineSpace;

        Utils.debugFormat("[Danmaku] setValidPlaceHeight: %d valid lines: %d", validPlaceHeight, validLines);
    }

    public synchronized int getValidPlaceHeight() {
        return validPlaceHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag ends the render loop when the view leaves the window, even without a
        // surface destroy.
        setIsDrawing(false);
        super.onDetachedFromWindow();
    }

    private long previousTime;

    @Override
    public void run() {
        previousTime = System.currentTimeMillis();
        // The flag is re-read on every frame. Once it is false, the loop finishes its current
        // frame and exits.
        while (isDrawing) {
            long nowTime = System.currentTimeMillis();
            // deltaTime is the real time since the previous frame, so movement stays tied to
            // elapsed time when frames run late.
            int deltaTime = (int) (nowTime - previousTime);
            previousTime = nowTime;

            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Drawing only happens when lockCanvas returned a canvas. The canvas is posted
                    // in finally, so a failed draw still releases the surface.
                    synchronized (holder) {
                        drawDanmaku(canvas, deltaTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (holder != null && canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If posting fails after drawing was already stopped, the loop returns without
                    // sleeping.
                    if (!isDrawing) {
                        return;
                    }
                }
            }

            long endTime = System.currentTimeMillis();
            long costTime = endTime - nowTime;

            // The thread sleeps only for the rest of the 16 ms budget. For example, a 5 ms frame
            // sleeps 11 ms, and a frame of 16 ms or more starts the next one immediately.
            if(costTime<PERIOD) {
                long sleepTime = PERIOD - costTime;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Drawing restarts on ILifeCycle start only while the surface exists. Otherwise
        // surfaceCreated starts it later.
        if (surfaceViewCreated) {
            startDanmaku();
        }
    }

    @Override
    public void onStop() {
        closeDanmaku();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
