/*
 * Turns the chat view's static empty tip touch handler into a View.OnTouchListener; since it
 * captures no state, one instance serves every caller.
 */
package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;


/**
 * Stateless touch listener; a single shared instance is returned because it captures nothing and
 * forwards straight to a static method.
 */
final class EmptyTipHideKeyboardTouchListener implements View.OnTouchListener {
  private static final EmptyTipHideKeyboardTouchListener instance = new EmptyTipHideKeyboardTouchListener();

  private EmptyTipHideKeyboardTouchListener() {
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }

  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Whatever the handler returns decides whether the touch is consumed.
    return BaseChatView.hideKeyboardOnEmptyTipTouch(view, motionEvent);
  }
}
