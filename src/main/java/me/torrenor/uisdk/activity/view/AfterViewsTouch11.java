package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless touch listener: the factory always hands back one shared instance, and the static
 * handler's return value decides consumption.
 */
final class AfterViewsTouch11 implements View.OnTouchListener {
  private static final AfterViewsTouch11 instance = new AfterViewsTouch11();

  private AfterViewsTouch11() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return GroupChatView._lambda$afterViews$11(view, event);
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }
}
