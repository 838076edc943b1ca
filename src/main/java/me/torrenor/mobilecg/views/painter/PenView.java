/*
 * Draws freehand strokes on a transparent off-screen bitmap and keeps them in a per-page store
 * reached through IPaintHandler. Touch events go from handleActionDown, Move and Up into
 * touchStart, touchMove and touchEnd. Those build a smoothed Path, bake it into the cache bitmap
 * on release and hand the finished PaintLine to the store. Lines from drawFromServer, and replays
 * after revoke, redo or layout, follow the same steps with pointer id 0. onLayout must run before
 * any drawing, since it records the view size and creates the paint, path and cache canvas that
 * everything else uses.
 */
package me.torrenor.mobilecg.views.painter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.PaintHandler;
import me.torrenor.mobilecg.handler.interfaces.IPaintHandler;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.util.Utils;

/**
 * 自定义画笔控件，可指定颜色、笔画粗细、橡皮擦、撤销与重做笔画等
 */
public class PenView extends View {

    private static final int PEN_MODE_NORMAL = 0;
    private static final int DEFAULT_STROKE_WIDTH = 20;
    private static final int DEFAULT_COLOR = 0xFFFF0000;//红色
    private static final int CANVAS_BG_COLOR = Color.TRANSPARENT;
    /**
     * A touch-drawn stroke reaching this many points is ended and a new one is started under the
     * next index.
     */
    private static final int MAX_POINT_COUNT = 255;

    private static final int PEN_MODE_MARK = 0X1;
    private static final int PEN_MODE_ROUND = 0X2;

    /**
     * Finished strokes are painted into this bitmap through cacheCanvas. The bitmap is rebuilt
     * whenever the canvas is cleared and freed when the view leaves the window.
     */
    private Bitmap cachedBitmap;
    private Canvas cacheCanvas;

    private Path path;
    private Paint bitmapPaint;
    private Paint paint;

    private int strokeWidth = DEFAULT_STROKE_WIDTH;
    private int penColor = DEFAULT_COLOR;
    private int penMode = PEN_MODE_NORMAL;

    private boolean drawEnable = false;
    /**
     * Set only while drawFromServer runs, so that touchMove does not split received strokes at
     * MAX_POINT_COUNT.
     */
    private boolean drawingFromServer = false;

    private int viewWidth;
    private int viewHeight;
    /**
     * Passed, with the image size, to the handler to turn compressed lines into screen points;
     * redrawing is skipped while either image size is zero.
     */
    private float scale = 1.0f;
    private int page;
    private int imageWidth;
    private int imageHeight;

    /**
     * Pointer id recorded at touch start; moves reported under another id are ignored. mX and mY
     * hold the previous point, where the next curve segment starts.
     */
    private int lastPointId;
    private int mX;
    private int mY;

    /**
     * 当前正在绘制的笔画
     */
    private PaintLine tempLine;

    /**
     * 笔画绘制回调
     */
    private PenCallback penCallback;

    IPaintHandler paintHandler;

    public PenView(Context context) {
        super(context);
        initView(context, null);
    }

    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The framework does not call onFinishInflate for a view created with new, so it is called
     * here directly.
     */
    public static PenView build(Context context) {
        PenView instance = new PenView(context);
        instance.onFinishInflate();
        return instance;
    }

    public static PenView build(Context context, AttributeSet attrs) {
        PenView instance = new PenView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PenView build(Context context, AttributeSet attrs, int defStyleAttr) {
        PenView instance = new PenView(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * 初始化Handler
     */
    void init() {
        paintHandler = PaintHandler.getInstance_(getContext());
    }

    /**
     * Without attributes the view keeps drawEnable false along with the default width, color and
     * mode; with attributes, drawEnable defaults to true. The handler is fetched first so it
     * exists before any layout.
     */
    private void initView(Context context, AttributeSet attrs) {
        init();
        if (null != attrs) {
            TypedArray customTArray = context.obtainStyledAttributes(attrs,
                    R.styleable.Solrofen_PenView);
            drawEnable = customTArray.getBoolean(R.styleable.Solrofen_PenView_hw_drawEnable, true);
            strokeWidth = customTArray.getDimensionPixelSize(
                    R.styleable.Solrofen_PenView_hw_penStroke, DEFAULT_STROKE_WIDTH);
            penColor = customTArray.getColor(
                    R.styleable.Solrofen_PenView_hw_penColor, DEFAULT_COLOR);
            penMode = customTArray.getInt(
                    R.styleable.Solrofen_PenView_hw_penMode, PEN_MODE_NORMAL);
            customTArray.recycle();
        }
    }

    /**
     * Runs on every layout. The paint is reconfigured each time, but the cache canvas is made only
     * while it is still null, and a zero size leaves it null until a later layout. refreshAll then
     * repaints the stored lines into it.
     */
    private void initPainter() {
        if (null == path) path = new Path();
        if (null == bitmapPaint) bitmapPaint = new Paint(Paint.DITHER_FLAG);
        if (null == paint) paint = new Paint();
        paint.setAntiAlias(true);//消除锯齿
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(penColor);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(getCapFromPenMode());

        if (null == cacheCanvas) {
            cachedBitmap = initCacheBitmap();
            if (cachedBitmap != null) {
                cacheCanvas = new Canvas(cachedBitmap);
                cacheCanvas.drawColor(CANVAS_BG_COLOR);
            }
        }
        refreshAll();
    }

    /**
     * 不管是否已经绘制过，View一旦刷新，cacheCanvas重新创建了，所以要重新绘制整个笔画
     */
    public void refreshAll() {
        // With no stored lines the canvas is only cleared; otherwise reDrawAllPaths clears it and
        // replays them.
        if(paintHandler.getPaintLineSize(page) > 0) {
            reDrawAllPaths();
        }else {
            clearCanvas();
        }
    }

    /**
     * Round mode gives ROUND, mark mode gives SQUARE, and normal mode or any unknown value gives
     * BUTT.
     */
    private Paint.Cap getCapFromPenMode() {
        Paint.Cap cap;
        switch (penMode) {
            case PEN_MODE_ROUND:
                cap = Paint.Cap.ROUND;
                break;
            case PEN_MODE_NORMAL:
                cap = Paint.Cap.BUTT;
                break;
            case PEN_MODE_MARK:
                cap = Paint.Cap.SQUARE;
                break;
            default:
                cap = Paint.Cap.BUTT;
                break;
        }
        return cap;
    }

    /**
     * 根据画布宽高创建位图，布局完成后会调用
     */
    private Bitmap initCacheBitmap() {
        Bitmap bitmap = null;
        try {
            // A zero width or height and an OutOfMemoryError both yield null, so callers must
            // check before wrapping the result in a Canvas.
            if (viewWidth == 0 || viewHeight == 0) return null;
            Utils.debugFormat("PenView initCacheBitmap width : %d, height : %d", viewWidth, viewHeight);
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Utils.debugFormat("initCacheBitmap error : %s", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /***********
     * setters *
     ***********/

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPenCallback(PenCallback penCallback) {
        this.penCallback = penCallback;
    }

    /**
     * 设置画笔使能，同样作为控制触摸可否绘制的开关
     */
    public void setDrawEnable(boolean enable) {
        drawEnable = enable;
        invalidate();
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
        if (null != paint) {
            this.paint.setColor(this.penColor);
        }
        invalidate();
    }

    /***********
     * getters *
     ***********/

    public int getPenColor() {
        return penColor;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPenMode(int penMode) {
        this.penMode = penMode;
        paint.setStrokeCap(getCapFromPenMode());
        invalidate();
    }

    /**
     * 清除画布
     */
    public void clearCanvas() {
        // Replaces the whole bitmap rather than erasing it, and also discards the stroke in
        // progress.
        if (path != null) {
            path.reset();
        }
        cachedBitmap = initCacheBitmap();
        if (cachedBitmap != null) {
            cacheCanvas = new Canvas(cachedBitmap);
            cacheCanvas.drawColor(CANVAS_BG_COLOR);
        }
        invalidate();
    }

    /**
     * 本方法撤销仅处理本地
     */
    public void revokeOneStepLocal() {
        // The count is read before revoking, so the callback gets that count minus one: with 5
        // lines it reports 4. Nothing is redrawn or reported when the handler returns false.
        int size = paintHandler.getPaintLineSize(page);
        boolean result = paintHandler.revokeOneLineLocal(page);
        if(result) {
            reDrawAllPaths();
            if(null != penCallback) penCallback.onRevoke(size - 1);
        }
    }

    /**
     * 服务器端广播的指定索引的撤销消息
     * @param index 撤销的记录索引
     */
    public void revokeOneStepFromServer(int index) {
        // Unlike revokeOneStepLocal, this does not notify penCallback.
        boolean result = paintHandler.revokeOneLineByIndex(page, index);
        if(result) {
            reDrawAllPaths();
        }
    }

    /**
     * 撤销上一次的撤销
     *
     * @param needCallback 控制是否回调
     */
    public void reDoOneStep(boolean needCallback) {
        boolean result = paintHandler.reDoOneLineLocal(page);
        if(result) {
            reDrawAllPaths();
            if(null != penCallback && needCallback) {
                // The count is read after the redo, so when 4 lines become 5 the callback gets 4.
                penCallback.onRedo(paintHandler.getPaintLineSize(page) - 1);
            }
        }
    }

    /**
     * 重新进行一次绘制
     */
    private void reDrawAllPaths() {
        // Nothing is drawn until both the view and image sizes are known, since compressed lines
        // cannot be mapped without them.
        if (viewWidth == 0 || viewHeight == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        clearCanvas();

        for (PaintLine pathLine : paintHandler.getPaintLines(page)) {
            // Compressed lines are replaced in place by their on-screen points and marked
            // uncompressed, so each one is converted only once. The origin list is dropped at the
            // same time.
            if (pathLine.isCompressed()) {
                PaintLine tempLine = paintHandler.getPaintLineOnScreen(
                        pathLine, scale, imageWidth, imageHeight);
                pathLine.setPoints(tempLine.getPoints());
                pathLine.setOriginPoints(null);
                pathLine.setCompressed(false);
            }
        }

        for (PaintLine pathLine : paintHandler.getPaintLines(page)) {
            // save is false, so replayed lines are not added to the store again.
            drawOneLine(pathLine, false, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the pixel memory; onAttachedToWindow rebuilds the bitmap if a size is
        // already known.
        if (null != cachedBitmap) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        cacheCanvas = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewWidth > 0 && viewHeight > 0) {
            cachedBitmap = initCacheBitmap();
            if (cachedBitmap != null) {
                cacheCanvas = new Canvas(cachedBitmap);
                cacheCanvas.drawColor(CANVAS_BG_COLOR);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size comes from the layout bounds: left 0 and right 1080 give a width of 1080.
        viewWidth = right - left;
        viewHeight = bottom - top;
        initPainter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These are null before the first layout, and nothing is drawn until then.
        if (null == cachedBitmap || null == bitmapPaint || null == paint) return;
        // The bitmap holds finished strokes, and the path holding the stroke in progress is drawn
        // on top of it.
        canvas.drawBitmap(cachedBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    /**
     * 按下重置画笔
     * 通过传递save来控制是否记录笔画
     */
    private void touchStart(int index, int pointId,int x, int y, boolean save, int penColor) {
        // Only recorded strokes get a fresh PaintLine; replays just reset the path.
        if (save) {
            this.tempLine = new PaintLine(index, penColor, false, new ArrayList<Point>());
            tempLine.addOnePoint(x, y);
        }

        path.reset();
        path.moveTo(x, y);
        mX = x;
        mY = y;

        lastPointId = pointId;
    }

    /**
     * 绘制直线，并清路径
     */
    private void touchEnd(boolean save) {
        // Closes the path at the last point and bakes it into the cache bitmap, so onDraw no
        // longer needs the path.
        path.lineTo(mX, mY);
        if (cacheCanvas != null) {
            cacheCanvas.drawPath(path, paint);
        }
        path.reset();
        if (save && tempLine != null) {
            // A tap whose points all match the release point is dropped rather than stored.
            // Otherwise the release point is appended and the line is handed to the store.
            if (isAllInOnePoint()) {
                tempLine.clearPoints();
            }else {
                tempLine.addOnePoint(mX, mY);
                paintHandler.addOneLine(page, tempLine);
            }
        }
    }

    /**
     * 判断笔画中的所有点是否都与当前位置重合
     */
    private boolean isAllInOnePoint() {
        boolean allInOne = true;
        for (Point point : tempLine.getPoints()) {
            if(point.x != mX || point.y != mY) {
                allInOne = false;
                break;
            }
        }
        return allInOne;
    }

    /**
     * 处理移动事件
     */
    private void touchMove(int index, int pointId, int x, int y, boolean save) {
        // Each segment is a quadratic curve that uses the previous point as control and the
        // midpoint as its end, which smooths the line: moving from (10,10) to (30,50) ends the
        // segment at (20,30).
        if (lastPointId == pointId) {
            path.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
            mX = x;
            mY = y;

            lastPointId = pointId;

            if (save && tempLine != null) {
                tempLine.addOnePoint(x, y);
                // Reaching the limit ends this stroke and starts a new one at the same point under
                // index + 1, so a long touch stroke is stored as several lines.
                if(!drawingFromServer && tempLine.getPointsSize() == MAX_POINT_COUNT) {
                    Utils.debugFormat("PaintDebug PenView touchMove exceed max point");//超过最大点数就直接结束一笔，然后重新起笔
                    handleActionUp();
                    handleActionDown(index + 1, pointId, x, y);//计算索引值
                }
            }
        }
    }

    /**
     * 按照笔画绘制
     *
     * @param isEraser 是否橡皮擦
     * @param callback 绘制完成后的回调
     */
    public synchronized void drawFromServer(PaintLine line, boolean isEraser, NormalCallback callback) {
        Utils.debug("PaintDebug PenView drawFromServer");
        drawingFromServer = true;
        // save is true, so touchEnd also adds the received line to the store.
        drawOneLine(line, isEraser, true);
        drawingFromServer = false;
        if (null != callback) callback.onCallback();
    }

    /**
     * 绘制一条线
     *
     * @param line 画线
     * @param isEraser 是否为橡皮擦
     * @param save 是否保存记录，重绘不保存
     */
    private void drawOneLine(PaintLine line, boolean isEraser, boolean save) {
        if (null == line || null == line.getPoints() || line.getPointsSize() == 0) {
            return;
        }

        // The line's own color applies only to this stroke; the last two calls turn the eraser off
        // and restore the pen color.
        switchEraser(isEraser);//根据传入的isEraser来判断是否使用橡皮擦
        paint.setColor(line.getColor());
        invalidate();
        Point firstPoint = line.getOnePoint(0);
        // Pointer id 0 is passed to both touchStart and touchMove, so the id check in touchMove
        // always matches.
        touchStart(line.getIndex(), 0, firstPoint.x, firstPoint.y, save, line.getColor());
        invalidate();
        // The loop includes the first point again, so the first segment has zero length.
        for (Point p : line.getPoints()) {
            touchMove(line.getIndex(), 0, p.x, p.y, save);
        }
        invalidate();
        touchEnd(save);
        invalidate();
        switchEraser(false);
        setPenColor(penColor);//恢复当前落笔颜色
    }

    /**
     * 切换橡皮擦
     */
    public void switchEraser(boolean onOff) {
        // The transfer mode is reset first so that switching the eraser off removes CLEAR. In
        // eraser mode, CLEAR wipes pixels with a stroke twice the set width.
        paint.setXfermode(null);
        paint.setAlpha(0x55);
        if (onOff) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(strokeWidth * 2);
        } else {
            paint.setColor(penColor);
            paint.setStrokeWidth(strokeWidth);
        }
    }

    /**************************
     * touch event handle     *
     **************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer is tracked. Index is the current line count, so a new stroke gets
        // the next index.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int pointId = event.getPointerId(0);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(paintHandler.getPaintLineSize(page), pointId, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(paintHandler.getPaintLineSize(page), pointId, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleActionUp();
                break;
        }
        // Returning true keeps the gesture's events arriving even while drawing is disabled.
        return true;
    }

    private void handleActionDown(int index, int pointId, int x, int y) {
        if(drawEnable) {
            if(null != penCallback) penCallback.onDown();
            touchStart(index, pointId, x, y, true, penColor);
            invalidate();
        }
    }

    private void handleActionMove(int index, int pointId, int x, int y) {
        if(drawEnable) {
            // Coordinates are clamped to the view: an x of -5 becomes 0, and an x beyond the width
            // becomes the width.
            if(x >= viewWidth) x = viewWidth;
            if(y >= viewHeight) y = viewHeight;
            if(x <= 0) x = 0;
            if(y <= 0) y = 0;

            if(null != penCallback) penCallback.onMove(x, y);
            touchMove(index, pointId, x, y, true);
            invalidate();
        }
    }

    private void handleActionUp() {
        if(drawEnable) {
            // The callback receives tempLine before touchEnd appends the final point and stores
            // the line.
            if(null != penCallback) penCallback.onUp(tempLine);
            touchEnd(true);
            invalidate();
        }
    }

    /**
     * Notified of each touch phase and of the indices reported by local revoke and redo.
     */
    public interface PenCallback {
        void onDown();
        void onMove(float x, float y);
        void onUp(PaintLine line);
        void onRevoke(int index);
        void onRedo(int index);
    }
}
