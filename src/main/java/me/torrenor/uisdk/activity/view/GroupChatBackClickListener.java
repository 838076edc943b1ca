/*
 * Gives the chat's back button a listener; GroupChatView.handleGroupChatBackClick drops fast
 * repeat taps, closes the keyboard and then leaves the chat.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

/**
 * Click listener that forwards each click to one GroupChatView handler; every call to the factory
 * makes a new instance bound to that view.
 */
final class GroupChatBackClickListener implements View.OnClickListener {
  /**
   * A strong reference, so the button keeps its GroupChatView reachable for as long as this
   * listener is set on it.
   */
  private final GroupChatView target;

  private GroupChatBackClickListener(GroupChatView target) {
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    // The clicked view is passed on, but the handler does not read it.
    target.handleGroupChatBackClick(view);
  }

  private static View.OnClickListener get$Lambda(GroupChatView target) {
    return new GroupChatBackClickListener(target);
  }

  public static View.OnClickListener lambdaFactory$(GroupChatView target) {
    return new GroupChatBackClickListener(target);
  }
}
