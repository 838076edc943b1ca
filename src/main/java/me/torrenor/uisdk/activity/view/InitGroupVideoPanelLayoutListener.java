/*
 * Adapts a GroupChatView to a ViewTreeObserver.OnGlobalLayoutListener, calling
 * inflateGroupVideoPanelOnLayout on every global layout pass that fires while this listener is
 * registered.
 */
package me.torrenor.uisdk.activity.view;

import android.view.ViewTreeObserver;

final class InitGroupVideoPanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final GroupChatView target;

  private InitGroupVideoPanelLayoutListener(GroupChatView target) {
    this.target = target;
  }

  @Override
  public void onGlobalLayout() {
    // Android invokes this on each layout pass, not once, so the call repeats until the listener
    // is removed from the observer.
    target.inflateGroupVideoPanelOnLayout();
  }

  private static ViewTreeObserver.OnGlobalLayoutListener get$Lambda(GroupChatView target) {
    return new InitGroupVideoPanelLayoutListener(target);
  }

  public static ViewTreeObserver.OnGlobalLayoutListener lambdaFactory$(GroupChatView target) {
    return new InitGroupVideoPanelLayoutListener(target);
  }
}
