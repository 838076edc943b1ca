/*
 * Routes touch events on the view it is set on to a static GroupChatView handler, with no view or
 * other state bound.
 */
package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless touch listener: the factory always hands back one shared instance, and the static
 * handler's return value decides consumption.
 */
final class GroupVideoPanelTouchListener implements View.OnTouchListener {
  private static final GroupVideoPanelTouchListener instance = new GroupVideoPanelTouchListener();

  private GroupVideoPanelTouchListener() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The handler's boolean goes straight back to Android, where true marks the event as consumed
    // and false leaves it to other handlers.
    return GroupChatView.handleGroupVideoPanelTouch(view, event);
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }
}
