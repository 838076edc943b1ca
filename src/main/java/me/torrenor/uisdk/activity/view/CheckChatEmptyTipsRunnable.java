/*
 * Wraps a call to the view's empty tips check in a Runnable, so the check can be posted to run
 * later rather than run right away.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it calls the empty tips check, letting that check be posted for
 * later.
 */
final class CheckChatEmptyTipsRunnable implements Runnable {
  private final BaseChatView chatView;

  private CheckChatEmptyTipsRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new CheckChatEmptyTipsRunnable(chatView);
  }

  /**
   * Each call makes a new runnable; removing it from a queue needs the same instance.
   */
  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new CheckChatEmptyTipsRunnable(chatView);
  }

  public void run() {
    this.chatView.checkEmptyTips();
  }
}
