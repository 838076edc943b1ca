package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless touch listener: the factory always hands back one shared instance, and the static
 * handler's return value decides consumption.
 */
final class AfterViewsTouch10 implements View.OnTouchListener {
  private static final AfterViewsTouch10 instance = new AfterViewsTouch10();

  private AfterViewsTouch10() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return GroupChatView._lambda$afterViews$10(view, event);
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }
}
