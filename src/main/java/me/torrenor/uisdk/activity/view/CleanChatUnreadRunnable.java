/*
 * Carries a string and the chat view into a Runnable, so that unread cleanup and a conversation
 * refresh can run later for the string chosen when the runnable was built.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and one string fixed at creation; running it passes that string to the unread
 * cleanup and conversation refresh handler.
 */
final class CleanChatUnreadRunnable implements Runnable {
  private final BaseChatView chatView;
  /**
   * Fixed at construction, so a later change to the caller's variable is not seen when the
   * runnable runs.
   */
  private final String text;

  private CleanChatUnreadRunnable(BaseChatView chatView, String text) {
    this.chatView = chatView;
    this.text = text;
  }

  private static Runnable get$Lambda(BaseChatView chatView, String text) {
    return new CleanChatUnreadRunnable(chatView, text);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, String text) {
    return new CleanChatUnreadRunnable(chatView, text);
  }

  public void run() {
    this.chatView.clearUnreadAndNotifyConversation(this.text);
  }
}
