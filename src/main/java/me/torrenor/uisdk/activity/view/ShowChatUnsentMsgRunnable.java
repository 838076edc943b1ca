/*
 * Defers BaseChatView.loadAndShowUnsentDraft, and each factory call returns a fresh object bound
 * to the given view.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the unsent message display handler, so that
 * display can be posted.
 */
final class ShowChatUnsentMsgRunnable implements Runnable {
  private final BaseChatView chatView;

  private ShowChatUnsentMsgRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new ShowChatUnsentMsgRunnable(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new ShowChatUnsentMsgRunnable(chatView);
  }

  public void run() {
    // Takes no draft of its own, so what loads depends on the view's state when this runs.
    this.chatView.loadAndShowUnsentDraft();
  }
}
