/*
 * Turns a CallService and a WindowManager.LayoutParams into a View.OnTouchListener. Each touch is
 * forwarded to _lambda$setFloatViewOnTouch$37 together with the same captured params object, the
 * view and the event.
 */
package me.torrenor.mobilecg.call;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;


final class CallService$$Lambda$65 implements View.OnTouchListener {
    private final CallService arg$1;
    /**
     * Holds the reference given at creation rather than a copy, so later changes to that params
     * object are seen by every following touch.
     */
    private final WindowManager.LayoutParams arg$2;

    private CallService$$Lambda$65(CallService callService, WindowManager.LayoutParams layoutParams) {
        this.arg$1 = callService;
        this.arg$2 = layoutParams;
    }

    private static View.OnTouchListener get$Lambda(CallService callService, WindowManager.LayoutParams layoutParams) {
        return new CallService$$Lambda$65(callService, layoutParams);
    }

    public static View.OnTouchListener lambdaFactory$(CallService callService, WindowManager.LayoutParams layoutParams) {
        return new CallService$$Lambda$65(callService, layoutParams);
    }

    /**
     * Returns the CallService result unchanged; under the Android listener contract, true marks
     * the event as consumed.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.arg$1._lambda$setFloatViewOnTouch$37(this.arg$2, view, motionEvent);
    }
}
