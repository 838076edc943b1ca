/*
 * Relative layout that reports finger lifts to an optional listener before its children handle
 * them. It checks each touch in onInterceptTouchEvent and calls onTouchDown on ACTION_UP. It then
 * returns the normal intercept result, so children still receive the event.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class GlobalTouchLayout extends RelativeLayout {

    onTouchListener touchListener;

    public GlobalTouchLayout(Context context) {
        super(context);
    }

    public GlobalTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchListener(onTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The callback fires on ACTION_UP despite its name, and only when a listener has been set.
        if(ev.getAction() == MotionEvent.ACTION_UP && touchListener != null){
            touchListener.onTouchDown();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface onTouchListener{
        void onTouchDown();
    }
}
