/*
 * Set on the title bar in GroupChatView.afterViews; the handler returns true for every action, so
 * the bar swallows move and up events as well as the ACTION_DOWN that hides the keyboard.
 */
package me.torrenor.uisdk.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless touch listener: the factory always hands back one shared instance, and the static
 * handler's return value decides consumption.
 */
final class GroupChatTitleBarTouchListener implements View.OnTouchListener {
  private static final GroupChatTitleBarTouchListener instance = new GroupChatTitleBarTouchListener();

  private GroupChatTitleBarTouchListener() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The view is only used to reach its context and window token for hiding the keyboard.
    return GroupChatView.handleGroupChatTitleBarTouch(view, event);
  }

  public static View.OnTouchListener lambdaFactory$() {
    return instance;
  }
}
