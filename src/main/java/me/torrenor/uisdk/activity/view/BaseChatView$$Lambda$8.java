package me.torrenor.uisdk.activity.view;


/**
 * Captures the view plus a string, flag, long and int fixed at creation; running it passes all
 * four in that order to the data load handler.
 */
final class BaseChatView$$Lambda$8 implements Runnable {
  private final BaseChatView chatView;
  private final String text;
  private final boolean flag;
  private final long longValue;
  private final int intValue;

  private BaseChatView$$Lambda$8(BaseChatView chatView, String text, boolean flag, long longValue, int intValue) {
    this.chatView = chatView;
    this.text = text;
    this.flag = flag;
    this.longValue = longValue;
    this.intValue = intValue;
  }

  private static Runnable get$Lambda(BaseChatView chatView, String text, boolean flag, long longValue, int intValue) {
    return new BaseChatView$$Lambda$8(chatView, text, flag, longValue, intValue);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, String text, boolean flag, long longValue, int intValue) {
    return new BaseChatView$$Lambda$8(chatView, text, flag, longValue, intValue);
  }

  public void run() {
    this.chatView._lambda$loadData$4(this.text, this.flag, this.longValue, this.intValue);
  }
}
