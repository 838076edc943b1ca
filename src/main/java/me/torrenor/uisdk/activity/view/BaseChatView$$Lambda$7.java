package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the unsent message display handler, so that
 * display can be posted.
 */
final class BaseChatView$$Lambda$7 implements Runnable {
  private final BaseChatView chatView;

  private BaseChatView$$Lambda$7(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new BaseChatView$$Lambda$7(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new BaseChatView$$Lambda$7(chatView);
  }

  public void run() {
    this.chatView._lambda$showUnsentMsg$3();
  }
}
