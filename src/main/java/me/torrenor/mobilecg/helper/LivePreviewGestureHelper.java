/*
 * Turns touches on a GL surface into panning and pinch-zooming of a target frame's border
 * rectangle, plus tap callbacks. Events with more than one pointer go to a ScaleGestureDetector
 * that scales the rect about the pinch focus. Single-pointer events go to a GestureDetectorCompat
 * for scrolling and taps, but are dropped for 200 ms after a pinch ends. On ACTION_UP the rect is
 * re-centred through the preview helper and shifted so it still covers the container.
 * setTargetFrame must be called before touches can move anything, because it supplies the surface
 * and the container rect.
 */
package me.torrenor.mobilecg.helper;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import me.torrenor.mobilecg.gameengine.opengl.GLBaseFrame;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.helper.interfaces.ILivePreviewGestureHelper;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;

public class LivePreviewGestureHelper implements ILivePreviewGestureHelper
{
    /**
     * Visible area that panning and clamping compare against; setTargetFrame sets it to the
     * surface size, and setContainerRect can replace it.
     */
    Rect containerRect; // rect for content
    GLBaseFrame targetFrame;
    GLSurfaceView surface;
    CallBack callBack;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetectorCompat gestureDetector;

    /**
     * Set when a pinch ends; onTouchEvent ignores single-pointer input until 200 ms have passed
     * since then.
     */
    private long lastScaleTime; //上次缩放时间
    private Context context;
    private Rect originRect;
    /**
     * -1 means unset; handleOnUpEvent only applies its re-centred rect once both are set.
     */
    private int correctWidth = -1, correctHeight = -1;//应该渲染的视频尺寸
    private IPreviewHelper previewHelper;
    EventSender eventSender;

    /**
     * Field initializers run before this body, so the listener fields already exist when the
     * detectors are built from them.
     */
    private LivePreviewGestureHelper(Context context)
    {
        this.context = context;
        initScaleGestureDetector();
        initGestureDetector();
        previewHelper = PreviewHelper.getInstance_(context, this);
        eventSender = EventSender.getInstance_();
    }

    /**
     * Each call builds a new helper with its own detectors and state.
     */
    public static ILivePreviewGestureHelper getInstance(Context context)
    {
        return new LivePreviewGestureHelper(context);
    }


    private ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Each scale event works on the rect as the previous event left it, so the zoom
            // compounds across the gesture.
            if(targetFrame != null)
            {
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                Rect rect = targetFrame.getBorderRect();
                float scale = detector.getScaleFactor();

                // The focus point keeps its screen position: with focus 100, left 50 and scale 2,
                // the new left is (50-100)*2+100 = 0.
                int finalLeft = calculateScale((int) focusX, rect.left, scale);
                // The right edge comes from the scaled width, not from scaling the old right edge,
                // so truncation only affects the width.
                int finalRight = finalLeft + (int) (rect.width() * scale);

                int finalTop = calculateScale((int) focusY, rect.top, scale);
                int finalBottom = finalTop + (int) (rect.height() * scale);

                targetFrame.setBorderRect(new Rect(finalLeft, finalTop, finalRight, finalBottom));
                surface.requestRender();
                return true;
            }
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            super.onScaleEnd(detector);
            lastScaleTime = System.currentTimeMillis();
        }
    };

    /**
     * For each axis where originRect is larger than contentRect, contentRect takes originRect's
     * edges on that axis; the result is then passed to the preview helper with the given size.
     * contentRect is modified in place, so callers pass a copy.
     */
    public Rect centerRect(int width, int height, Rect originRect, Rect contentRect)
    {
        if(originRect.height() > contentRect.height())
        {
            contentRect.top = originRect.top;
            contentRect.bottom = originRect.bottom;
        }
        if(originRect.width() > contentRect.width())
        {
            contentRect.left = originRect.left;
            contentRect.right = originRect.right;
        }

        return previewHelper.correctRect(width, height, contentRect);
    }


    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener()
    {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if(targetFrame != null)
            {
                // distanceX/Y are the old position minus the new one, so negating them makes the
                // rect follow the finger: distanceX 10 moves both horizontal edges 10 px left. An
                // axis only pans while the rect is larger than the container on that axis.
                Rect rect = targetFrame.getBorderRect();
                Rect temp = new Rect(rect);
                if(rect.width() > containerRect.width())
                {
                    temp.left = calculateOffset(rect.left, (int) -distanceX);
                    temp.right = calculateOffset(rect.right, (int) -distanceX);
                }

                if(rect.height() > containerRect.height())
                {
                    temp.top = calculateOffset(rect.top, (int) -distanceY);
                    temp.bottom = calculateOffset(rect.bottom, (int) -distanceY);
                }

                // temp is a fresh Rect, so the GL thread gets a value that later scroll events
                // cannot change.
                surface.queueEvent(() -> targetFrame.setBorderRect(temp));
                surface.requestRender();
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Cancels the delayed single-tap task queued under the same "single_tap" id, so a
            // double tap does not also fire a single tap.
            BackgroundExecutor.cancelAll("single_tap", false);
            if(callBack != null) callBack.onDoubleTap();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // The event passed in may be reused after this method returns, so the delayed task
            // keeps its own copy.
            final MotionEvent tapEvent = MotionEvent.obtain(e);
            // Runs 200 ms later on a calculation thread. If the callback returns false, a live
            // preview single-tap event is sent instead.
            BackgroundExecutor.execute(() ->
            {
                if(!callBack.onSingleTap(tapEvent))
                {
                    eventSender.sendLivePreviewSingleTapEvent();
                }
            }, "single_tap", 200, "", BackgroundExecutor.ThreadType.CALCULATION);
            return super.onSingleTapUp(e);
        }
    };

    private void initGestureDetector()
    {
        gestureDetector = new GestureDetectorCompat(context, onGestureListener);
    }

    private void initScaleGestureDetector()
    {
        scaleGestureDetector = new ScaleGestureDetector(context, onScaleGestureListener);
    }

    /**
     * Moves an edge so that its distance to the focus is multiplied by scale.
     */
    private int calculateScale(int focus, int edge, float scale)
    {
        return (int) ((edge - focus) * scale + focus);
    }


    int calculateOffset(int edge, int offsetOrigin)
    {
        return edge + offsetOrigin;
    }


    @Override
    public void onTouchEvent(MotionEvent event)
    {
        //检测手势是双指和单指
        int downPointCount = MotionEventCompat.getPointerCount(event);

        Utils.debugFormat("onTouchEventActionIndex " + downPointCount);

        // Multi-pointer events feed only the scale detector, which keeps a pinch from also being
        // read as a scroll.
        if(downPointCount > 1)
            scaleGestureDetector.onTouchEvent(event);
        else if(System.currentTimeMillis() - lastScaleTime > 200)
            // single-finger gestures are ignored shortly after a scale
            gestureDetector.onTouchEvent(event);

        // ACTION_UP arrives only when the last pointer lifts, so the rect is settled once per
        // gesture.
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            handleOnUpEvent();
        }
    }

    /**
     * The rect is computed on the calling thread but applied on the GL thread, and only after both
     * correct sizes have been set.
     */
    public void handleOnUpEvent()
    {

        if(targetFrame != null)
        {
            Rect currentRect = targetFrame.getBorderRect();
            // containerRect is copied because centerRect writes into its contentRect argument.
            Rect centerRect = centerRect(correctWidth, correctHeight, currentRect, new Rect(containerRect));
            Rect rect = resetOutBorderRect(centerRect);

            surface.queueEvent(() ->
            {
                if(correctWidth != -1 && correctHeight != -1)
                {
                    targetFrame.setBorderRect(rect);
                }
            });
            surface.requestRender();
        }
    }


    /**
     * On each axis where the rect is larger than the container, shifts it so no gap shows at
     * either edge. Example: container 0..1080 and rect 100..1300 gives an offset of -100, so the
     * rect becomes 0..1200. The rect passed in is modified and returned.
     */
    private Rect resetOutBorderRect(Rect rect)
    {
        if(rect.width() > containerRect.width())
        {
            if(rect.left > containerRect.left) rect.offset(containerRect.left - rect.left, 0);
            if(rect.right < containerRect.right) rect.offset(containerRect.right - rect.right, 0);
        }
        if(rect.height() > containerRect.height())
        {
            if(rect.top > containerRect.top) rect.offset(0, containerRect.top - rect.top);
            if(rect.bottom < containerRect.bottom) rect.offset(0, containerRect.bottom - rect.bottom);
        }
        return rect;
    }


    public GLBaseFrame getTargetFrame()
    {
        return targetFrame;
    }

    /**
     * The container is set to the surface's current size, so it is only accurate if the surface is
     * laid out by the time this is called.
     */
    @Override
    public void setTargetFrame(@NonNull GLBaseFrame targetFrame)
    {
        this.targetFrame = targetFrame;
        GLBaseRenderer renderer = targetFrame.getBaseRenderer();
        surface = renderer.getGlSurfaceView();
        originRect = targetFrame.getBorderRect();
        containerRect = new Rect(0, 0, surface.getWidth(), surface.getHeight());
    }

    public int getCorrectWidth()
    {
        return correctWidth;
    }

    @Override
    public void setCorrectWidth(int correctWidth)
    {
        this.correctWidth = correctWidth;
    }

    public int getCorrectHeight()
    {
        return correctHeight;
    }

    @Override
    public void setCorrectHeight(int correctHeight)
    {
        this.correctHeight = correctHeight;
    }




    public Rect getContainerRect()
    {
        return containerRect;
    }

    @Override
    public void setContainerRect(Rect containerRect)
    {
        this.containerRect = containerRect;
    }

    public CallBack getCallBack()
    {
        return callBack;
    }

    @Override
    public void setCallBack(CallBack callBack)
    {
        this.callBack = callBack;
    }

    /**
     * onSingleTap is called on a background thread; returning true means the tap was handled and
     * suppresses the live preview single-tap event.
     */
    public interface CallBack
    {
        void onDoubleTap();

        boolean onSingleTap(MotionEvent e);
    }

}
