package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless touch listener: the factory always hands back one shared instance, and the static
 * handler's return value decides consumption.
 */
final class AfterViewsTouch12 implements View.OnTouchListener {
  private static final AfterViewsTouch12 instance = new AfterViewsTouch12();

  private AfterViewsTouch12() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return GroupChatView._lambda$afterViews$12(view, event);
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }
}
