/*
 * A ViewPager that claims horizontal drags earlier than its parent class would. On ACTION_DOWN the
 * intercept hook records where the finger is on the screen. On ACTION_MOVE it intercepts once
 * horizontal travel passes the system touch slop and vertical travel stays under 1.5 times the
 * horizontal travel. onTouchEvent measures from that same start point, so it relies on
 * onInterceptTouchEvent having seen the down event. Exceptions from either hook are printed and
 * swallowed.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RecorderViewPager extends ViewPager {
    /**
     * Density-scaled distance in pixels that a finger may move before the motion counts as a drag.
     */
    private int touchSlop;
    /**
     * Raw screen position of the last ACTION_DOWN seen by onInterceptTouchEvent, which both touch
     * handlers measure from.
     */
    private float startX;
    private float startY;

    public RecorderViewPager(Context context) {
        super(context);
        init();
    }

    public RecorderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            int action = ev.getAction();
            // Raw screen coordinates do not shift when the pager scrolls its own content, so the
            // deltas reflect how far the finger has actually moved.
            float x = ev.getRawX();
            float y = ev.getRawY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float delX = Math.abs(x - startX);
                    float delY = Math.abs(y - startY);

                    // Intercept mostly horizontal drags beyond the touch slop
                    if (delX > touchSlop && delY < delX * 1.5) {
                        // Example: with a slop of 24, a move of 30 px across and 40 px down is
                        // intercepted because 40 < 45, while 30 across and 50 down is not.
                        return true;
                    }
                    break;
            }
            // Other actions and small or steep moves fall back to ViewPager's own decision.
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception in the framework handler is printed, and the event is reported as not
            // intercepted.
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            int action = ev.getAction();
            float x = ev.getRawX();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    float delX = Math.abs(x - startX);
                    // Past the slop, super still receives the event so the pager scrolls, but true
                    // is returned whatever super returned.
                    if (delX > touchSlop) {
                        super.onTouchEvent(ev);
                        return true;
                    }

                    break;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }


}
