/*
 * Defers BaseChatView.saveUnsentDraftToCache with its two string arguments fixed now, so the draft
 * can be saved later or on another thread.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and two strings fixed at creation; running it passes them in the same order to
 * the unsent message save handler.
 */
final class SaveChatUnsentMessageRunnable implements Runnable {
  private final BaseChatView chatView;
  private final String firstText;
  private final String secondText;

  private SaveChatUnsentMessageRunnable(BaseChatView chatView, String firstText, String secondText) {
    this.chatView = chatView;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  private static Runnable get$Lambda(BaseChatView chatView, String firstText, String secondText) {
    return new SaveChatUnsentMessageRunnable(chatView, firstText, secondText);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, String firstText, String secondText) {
    return new SaveChatUnsentMessageRunnable(chatView, firstText, secondText);
  }

  public void run() {
    // The order of the two strings matters: they reach saveUnsentDraftToCache in the same order
    // the factory received them, so swapping them at the call site swaps them here too.
    this.chatView.saveUnsentDraftToCache(this.firstText, this.secondText);
  }
}
