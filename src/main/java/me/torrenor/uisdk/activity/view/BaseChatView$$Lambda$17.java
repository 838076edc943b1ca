package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and one flag fixed at creation; running it passes that flag to the handler
 * that stops all playing video.
 */
final class BaseChatView$$Lambda$17 implements Runnable {
  private final BaseChatView chatView;
  private final boolean flag;

  private BaseChatView$$Lambda$17(BaseChatView chatView, boolean flag) {
    this.chatView = chatView;
    this.flag = flag;
  }

  private static Runnable get$Lambda(BaseChatView chatView, boolean flag) {
    return new BaseChatView$$Lambda$17(chatView, flag);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, boolean flag) {
    return new BaseChatView$$Lambda$17(chatView, flag);
  }

  public void run() {
    this.chatView._lambda$stopAllPlayingVideo$11(this.flag);
  }
}
