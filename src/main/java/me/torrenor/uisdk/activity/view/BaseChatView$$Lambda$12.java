package me.torrenor.uisdk.activity.view;

import android.view.ViewTreeObserver;


/**
 * Layout listener that forwards every global layout pass to the keyboard event handler, so it
 * fires on each layout change.
 */
final class BaseChatView$$Lambda$12 implements ViewTreeObserver.OnGlobalLayoutListener {
  private final BaseChatView chatView;

  private BaseChatView$$Lambda$12(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static ViewTreeObserver.OnGlobalLayoutListener get$Lambda(BaseChatView chatView) {
    return new BaseChatView$$Lambda$12(chatView);
  }

  public static ViewTreeObserver.OnGlobalLayoutListener lambdaFactory$(BaseChatView chatView) {
    return new BaseChatView$$Lambda$12(chatView);
  }

  public void onGlobalLayout() {
    this.chatView._lambda$initKeyboardEvent$8();
  }
}
