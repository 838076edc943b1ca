/*
 * Defers a chat exit: it captures the view and two flags in a Runnable so that the exit handler
 * can be posted and run later with the same arguments.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and two flags fixed at creation; running it passes them in the same order to
 * the delayed chat exit handler.
 */
final class DelayExitChatRunnable implements Runnable {
  private final BaseChatView chatView;
  /**
   * Both flags are captured at creation and passed by position, so swapping them at the factory
   * call swaps the handler's arguments.
   */
  private final boolean firstFlag;
  private final boolean secondFlag;

  private DelayExitChatRunnable(BaseChatView chatView, boolean firstFlag, boolean secondFlag) {
    this.chatView = chatView;
    this.firstFlag = firstFlag;
    this.secondFlag = secondFlag;
  }

  private static Runnable get$Lambda(BaseChatView chatView, boolean firstFlag, boolean secondFlag) {
    return new DelayExitChatRunnable(chatView, firstFlag, secondFlag);
  }

  /**
   * Builds a new runnable on each call; the flags cannot change after this point.
   */
  public static Runnable lambdaFactory$(BaseChatView chatView, boolean firstFlag, boolean secondFlag) {
    return new DelayExitChatRunnable(chatView, firstFlag, secondFlag);
  }

  public void run() {
    this.chatView.exitChatThroughChatEvent(this.firstFlag, this.secondFlag);
  }
}
