package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and one int fixed at creation; running it passes that value to the recorder
 * view display handler.
 */
final class BaseChatView$$Lambda$19 implements Runnable {
  private final BaseChatView chatView;
  private final int value;

  private BaseChatView$$Lambda$19(BaseChatView chatView, int value) {
    this.chatView = chatView;
    this.value = value;
  }

  private static Runnable get$Lambda(BaseChatView chatView, int value) {
    return new BaseChatView$$Lambda$19(chatView, value);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, int value) {
    return new BaseChatView$$Lambda$19(chatView, value);
  }

  public void run() {
    this.chatView._lambda$showRecorderView$12(this.value);
  }
}
