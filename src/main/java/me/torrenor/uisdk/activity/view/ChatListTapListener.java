/*
 * Detects taps on the chat view from raw touch events and turns them into single or double clicks.
 * Its timing and position state live on the view, so they are shared with it. Each single click is
 * delayed by 300 ms so that a second tap can cancel it and raise a double click instead.
 */
package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns raw touches into single and double clicks on the chat view. A tap moves at most 20 px on
 * each axis and lasts at most 500 ms.
 */
class ChatListTapListener implements View.OnTouchListener {
    /**
     * The touch-down point, the touch-down time, the last click time and the destroyed flag are
     * all read and written on this view, not on the listener.
     */
    final BaseChatView chatView;
    /**
     * The single click posted for the last tap, kept so that a following tap can remove it before
     * it runs; each new tap replaces it.
     */
    private Runnable pendingClick;

    ChatListTapListener(BaseChatView chatView) {
        this.chatView = chatView;
    }

    /**
     * Always returns false, so the touch is never consumed and the view still gets it.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records where and when the press began; up compares the release
                // against these values.
                this.chatView.perTouchX = event.getRawX();
                this.chatView.perTouchY = event.getRawY();
                this.chatView.touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpX = event.getRawX();
                float touchUpY = event.getRawY();
                // Raw screen coordinates are used, so scrolling the view during the touch does not
                // shift the comparison.
                if (Math.abs(touchUpX - this.chatView.perTouchX) <= 20.0f && Math.abs(touchUpY - this.chatView.perTouchY) <= 20.0f) {
                    long nowTime = System.currentTimeMillis();
                    // An inclusive bound: a press held exactly 500 ms still counts, while a longer
                    // one falls through and yields no click.
                    if (nowTime - this.chatView.touchDownTime <= 500) {
                        // A second tap within 300 ms of the last one counts as a double click. It
                        // returns before preClickTime is updated, so a third tap is measured from
                        // the first.
                        if (nowTime - this.chatView.preClickTime < 300) {
                            this.chatView.removeCallbacks(this.pendingClick);
                            this.chatView.processDoubleClick();
                            break;
                        }
                        this.chatView.preClickTime = nowTime;
                        // Deliver a single click only if no second tap arrives within the double-click window
                        this.chatView.postDelayed(this.pendingClick = new Runnable() {
                            public void run() {
                                // Skips the click if the activity was destroyed during the 300 ms
                                // delay.
                                if (!ChatListTapListener.this.chatView.isActivityDestroy) {
                                    ChatListTapListener.this.chatView.processOneClick();
                                }
                            }
                        }, 300);
                        break;
                    }
                }
                // A release that moved more than 20 px or was held too long ends here without any
                // click.
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move event triggers a single click with no time or distance check, so one
                // drag can fire many clicks.
                this.chatView.processOneClick();
                break;
            default:
                break;
        }
        return false;
    }
}
