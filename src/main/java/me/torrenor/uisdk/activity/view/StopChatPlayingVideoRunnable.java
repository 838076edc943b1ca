/*
 * Lets code that holds a BaseChatView hand stopAllPlayingVideoMessages to an executor or handler;
 * the runnable checks nothing and only forwards.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and one flag fixed at creation; running it passes that flag to the handler
 * that stops all playing video.
 */
final class StopChatPlayingVideoRunnable implements Runnable {
  private final BaseChatView chatView;
  /**
   * Passed through unchanged; its meaning is defined by stopAllPlayingVideoMessages.
   */
  private final boolean flag;

  private StopChatPlayingVideoRunnable(BaseChatView chatView, boolean flag) {
    this.chatView = chatView;
    this.flag = flag;
  }

  private static Runnable get$Lambda(BaseChatView chatView, boolean flag) {
    return new StopChatPlayingVideoRunnable(chatView, flag);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, boolean flag) {
    return new StopChatPlayingVideoRunnable(chatView, flag);
  }

  public void run() {
    this.chatView.stopAllPlayingVideoMessages(this.flag);
  }
}
