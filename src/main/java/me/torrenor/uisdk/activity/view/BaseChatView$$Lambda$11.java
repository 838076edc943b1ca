package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the scene view update handler on whatever thread
 * runs it.
 */
final class BaseChatView$$Lambda$11 implements Runnable {
  private final BaseChatView chatView;

  private BaseChatView$$Lambda$11(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new BaseChatView$$Lambda$11(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new BaseChatView$$Lambda$11(chatView);
  }

  public void run() {
    this.chatView._lambda$updateSceneView$7();
  }
}
