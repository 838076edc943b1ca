/*
 * Set on the same call bar as the call-return click listener: on ACTION_DOWN the handler hides the
 * soft keyboard and then returns false.
 */
package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless touch listener: the factory always hands back one shared instance, and the static
 * handler's return value decides consumption.
 */
final class GroupChatCallReturnTouchListener implements View.OnTouchListener {
  private static final GroupChatCallReturnTouchListener instance = new GroupChatCallReturnTouchListener();

  private GroupChatCallReturnTouchListener() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Returning false leaves the event unconsumed, so the bar's click listener still receives the
    // tap afterwards.
    return GroupChatView.handleGroupChatCallReturnTouch(view, event);
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }
}
