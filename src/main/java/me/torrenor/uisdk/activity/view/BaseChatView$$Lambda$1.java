package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;


/**
 * Stateless touch listener; a single shared instance is returned because it captures nothing and
 * forwards straight to a static method.
 */
final class BaseChatView$$Lambda$1 implements View.OnTouchListener {
  private static final BaseChatView$$Lambda$1 instance = new BaseChatView$$Lambda$1();

  private BaseChatView$$Lambda$1() {
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }

  public boolean onTouch(View view, MotionEvent motionEvent) {
    return BaseChatView._lambda$afterViews$0(view, motionEvent);
  }
}
