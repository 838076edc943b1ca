/*
 * Wraps the view's destroy message cleanup in a Runnable, so the cleanup can be queued to run
 * later.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the destroy message cleanup method, so that
 * cleanup can be posted.
 */
final class CleanChatDestroyedMsgRunnable implements Runnable {
  private final BaseChatView chatView;

  private CleanChatDestroyedMsgRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new CleanChatDestroyedMsgRunnable(chatView);
  }

  /**
   * Each call returns a fresh instance; a caller that cancels the post must keep that instance.
   */
  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new CleanChatDestroyedMsgRunnable(chatView);
  }

  public void run() {
    this.chatView.cleanDestroyMsg_();
  }
}
