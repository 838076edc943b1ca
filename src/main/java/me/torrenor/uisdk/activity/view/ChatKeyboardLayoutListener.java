/*
 * Hooks the chat view to the view tree's global layout callback; it holds only that view and runs
 * its keyboard state check after every layout pass.
 */
package me.torrenor.uisdk.activity.view;

import android.view.ViewTreeObserver;


/**
 * Layout listener that forwards every global layout pass to the keyboard event handler, so it
 * fires on each layout change.
 */
final class ChatKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final BaseChatView chatView;

  private ChatKeyboardLayoutListener(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static ViewTreeObserver.OnGlobalLayoutListener get$Lambda(BaseChatView chatView) {
    return new ChatKeyboardLayoutListener(chatView);
  }

  /**
   * Each call builds a new instance, so a caller that later removes the listener from the tree
   * must keep the exact object it added.
   */
  public static ViewTreeObserver.OnGlobalLayoutListener lambdaFactory$(BaseChatView chatView) {
    return new ChatKeyboardLayoutListener(chatView);
  }

  public void onGlobalLayout() {
    this.chatView.checkKeyboardStateOnLayout();
  }
}
