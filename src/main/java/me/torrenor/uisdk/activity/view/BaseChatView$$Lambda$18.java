package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the method that restarts all video playback, so
 * it can be posted.
 */
final class BaseChatView$$Lambda$18 implements Runnable {
  private final BaseChatView chatView;

  private BaseChatView$$Lambda$18(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new BaseChatView$$Lambda$18(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new BaseChatView$$Lambda$18(chatView);
  }

  public void run() {
    this.chatView.restartAllVideoPlaying_();
  }
}
