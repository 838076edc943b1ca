/*
 * Schedules BaseChatView.refreshDataSet_ as a Runnable, and each factory call builds a new object
 * bound to the view it was given.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the data set refresh method, so that refresh can
 * be posted.
 */
final class RefreshChatDataSetRunnable implements Runnable {
  private final BaseChatView chatView;

  private RefreshChatDataSetRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new RefreshChatDataSetRunnable(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new RefreshChatDataSetRunnable(chatView);
  }

  public void run() {
    // Captures no data, so the refresh uses the view's data as it stands at run time.
    this.chatView.refreshDataSet_();
  }
}
