package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it calls the empty tips check, letting that check be posted for
 * later.
 */
final class BaseChatView$$Lambda$13 implements Runnable {
  private final BaseChatView chatView;

  private BaseChatView$$Lambda$13(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new BaseChatView$$Lambda$13(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new BaseChatView$$Lambda$13(chatView);
  }

  public void run() {
    this.chatView.checkEmptyTips();
  }
}
