/*
 * Packs the arguments of BaseChatView.readMessagePageFromDb into a Runnable, so the read can be
 * handed to an executor or handler and done later with the values fixed when it was scheduled.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures the view plus a string, flag, long and int fixed at creation; running it passes all
 * four in that order to the data load handler.
 */
final class LoadChatMessagePageRunnable implements Runnable {
  private final BaseChatView chatView;
  private final String text;
  private final boolean flag;
  private final long longValue;
  private final int intValue;

  private LoadChatMessagePageRunnable(BaseChatView chatView, String text, boolean flag, long longValue, int intValue) {
    this.chatView = chatView;
    this.text = text;
    this.flag = flag;
    this.longValue = longValue;
    this.intValue = intValue;
  }

  private static Runnable get$Lambda(BaseChatView chatView, String text, boolean flag, long longValue, int intValue) {
    return new LoadChatMessagePageRunnable(chatView, text, flag, longValue, intValue);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, String text, boolean flag, long longValue, int intValue) {
    return new LoadChatMessagePageRunnable(chatView, text, flag, longValue, intValue);
  }

  /**
   * Can run any number of times, and each run repeats the read with the same four values because
   * none of the fields ever change.
   */
  public void run() {
    this.chatView.readMessagePageFromDb(this.text, this.flag, this.longValue, this.intValue);
  }
}
