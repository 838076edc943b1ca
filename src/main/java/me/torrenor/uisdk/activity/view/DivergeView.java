/*
 * Animates floating pictures in a view: startDiverges adds an item with a random cubic Bezier
 * path, and onDraw moves, scales and fades every live item by its elapsed time. It keeps redrawing
 * itself while any item remains. Each item lives 3000 ms and is dropped once that time has passed.
 * A provider must be set before start calls, or nothing appears.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Praise hearts: each startDiverges sends one picture from the bottom middle of the view up a
 * random curve to the end point, growing at first and fading on the way.
 */
public class DivergeView extends View {

    /**
     * The picture of each item started with startDiverges.
     */
    public interface DivergeViewProvider {
        Bitmap getBitmap(Object item);
    }

    /**
     * Lifetime of each item in milliseconds; progress t runs from 0 to 1 over it.
     */
    private static final long DURATION = 3000L;
    /**
     * Fraction of the lifetime spent growing, i.e. the first 300 ms.
     */
    private static final float GROW_PART = 0.1f;

    private static class Item {
        Bitmap bitmap;
        long start;
        PointF from;
        PointF control1;
        PointF control2;
        PointF to;
    }

    /**
     * Live items; removed in onDraw once finished, or all at once by stop.
     */
    private final List<Item> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Random random = new Random();
    private DivergeViewProvider provider;
    /**
     * When null, items end at the top middle of the view.
     */
    private PointF endPoint;

    public DivergeView(Context context) {
        super(context);
    }

    public DivergeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DivergeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDivergeViewProvider(DivergeViewProvider provider) {
        this.provider = provider;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Starts one heart for item; nothing happens without a provider or a picture for the item.
     */
    public void startDiverges(Object item) {
        Bitmap bitmap = provider != null ? provider.getBitmap(item) : null;
        if (bitmap == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        Item it = new Item();
        it.bitmap = bitmap;
        it.start = AnimationUtils.currentAnimationTimeMillis();
        // The start point is bottom middle, raised by half the picture height so that the whole
        // picture shows; the size is read now, so an unmeasured view gives 0 and all points
        // collapse to the left or top edge.
        it.from = new PointF(w / 2f, h - bitmap.getHeight() / 2f);
        it.to = endPoint != null ? new PointF(endPoint.x, endPoint.y) : new PointF(w / 2f, 0);
        // The first control point lies in the lower half: with h = 1000, its y is in [500, 1000).
        it.control1 = new PointF(random.nextFloat() * w, h * (0.5f + random.nextFloat() * 0.5f));
        // The second control point lies in the upper half: with h = 1000, its y is in [0, 500),
        // pulling the curve upward.
        it.control2 = new PointF(random.nextFloat() * w, h * random.nextFloat() * 0.5f);
        items.add(it);
        // Starts the redraw loop; onDraw keeps it going while items remain.
        postInvalidateOnAnimation();
    }

    /**
     * Drops every heart on its way.
     */
    public void stop() {
        items.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = AnimationUtils.currentAnimationTimeMillis();
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item it = iterator.next();
            // Example: 1500 ms after start gives t = 0.5, so the item is halfway along its path
            // with alpha 127.
            float t = (now - it.start) / (float) DURATION;
            if (t >= 1f) {
                iterator.remove();
                continue;
            }
            // Clamped so that an item never sits before its start point or gets an alpha above
            // 255.
            if (t < 0f) {
                t = 0f;
            }
            float u = 1f - t;
            // cubic Bezier from the start point to the end point
            float x = u * u * u * it.from.x + 3 * u * u * t * it.control1.x + 3 * u * t * t * it.control2.x + t * t * t * it.to.x;
            float y = u * u * u * it.from.y + 3 * u * u * t * it.control1.y + 3 * u * t * t * it.control2.y + t * t * t * it.to.y;
            // Scale runs from 0.5 to 1 over the grow part: at t = 0.05 it is 0.5 + 0.5 × 0.5 =
            // 0.75, and after 0.1 it stays at 1.
            float scale = t < GROW_PART ? 0.5f + 0.5f * t / GROW_PART : 1f;
            // The paint is shared, so alpha is set again for each item before it is drawn.
            paint.setAlpha((int) (255 * u));
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            // Drawn centered on the curve point, since the canvas was already moved there.
            canvas.drawBitmap(it.bitmap, -it.bitmap.getWidth() / 2f, -it.bitmap.getHeight() / 2f, paint);
            canvas.restore();
        }
        // The loop stops itself once the list is empty, so an idle view does not keep redrawing.
        if (!items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
