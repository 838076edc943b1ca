package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the data set refresh method, so that refresh can
 * be posted.
 */
final class BaseChatView$$Lambda$6 implements Runnable {
  private final BaseChatView chatView;

  private BaseChatView$$Lambda$6(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new BaseChatView$$Lambda$6(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new BaseChatView$$Lambda$6(chatView);
  }

  public void run() {
    this.chatView.refreshDataSet_();
  }
}
