/*
 * Schedules BaseChatView.refresh_ as a Runnable, and each factory call builds a new object bound
 * to the given view.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the refresh method, so a refresh can be posted
 * for later.
 */
final class RefreshChatMessagesRunnable implements Runnable {
  private final BaseChatView chatView;

  private RefreshChatMessagesRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new RefreshChatMessagesRunnable(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new RefreshChatMessagesRunnable(chatView);
  }

  public void run() {
    // Captures no other state, so each run refreshes from the view's data at that moment.
    this.chatView.refresh_();
  }
}
