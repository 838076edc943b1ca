/*
 * Defers BaseChatView.openEditorRecorderPanel with one int fixed at creation, so opening the
 * recorder panel can be posted.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and one int fixed at creation; running it passes that value to the recorder
 * view display handler.
 */
final class ShowChatRecorderViewRunnable implements Runnable {
  private final BaseChatView chatView;
  /**
   * Copied as a primitive, so later changes the caller makes to its own variable do not reach the
   * run.
   */
  private final int value;

  private ShowChatRecorderViewRunnable(BaseChatView chatView, int value) {
    this.chatView = chatView;
    this.value = value;
  }

  private static Runnable get$Lambda(BaseChatView chatView, int value) {
    return new ShowChatRecorderViewRunnable(chatView, value);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, int value) {
    return new ShowChatRecorderViewRunnable(chatView, value);
  }

  public void run() {
    this.chatView.openEditorRecorderPanel(this.value);
  }
}
