package me.torrenor.uisdk.activity.view;


/**
 * Captures nothing, so one shared instance is returned; running it calls a static chat list
 * handler.
 */
final class BaseChatView$$Lambda$4 implements Runnable {
  private static final BaseChatView$$Lambda$4 instance = new BaseChatView$$Lambda$4();

  private BaseChatView$$Lambda$4() {
  }

  public static Runnable lambdaFactory$() {
    return instance;
  }

  public void run() {
    BaseChatView._lambda$initChatList$2();
  }
}
