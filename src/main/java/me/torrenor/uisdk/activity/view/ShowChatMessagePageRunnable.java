/*
 * Defers BaseChatView.showLoadedMessagePage with a flag and a page of messages, so a page read
 * elsewhere can be handed over when the Runnable runs.
 */
package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.database.entity.DuduMessage;

/**
 * Captures the view, a flag and a message array fixed at creation; running it passes them to the
 * chat data display handler, the array by reference.
 */
final class ShowChatMessagePageRunnable implements Runnable {
  private final BaseChatView chatView;
  private final boolean flag;
  /**
   * Not copied, so changes made to its elements before the run are seen by the handler, and a null
   * array is passed on as it is.
   */
  private final DuduMessage[] messages;

  private ShowChatMessagePageRunnable(BaseChatView chatView, boolean flag, DuduMessage[] messages) {
    this.chatView = chatView;
    this.flag = flag;
    this.messages = messages;
  }

  private static Runnable get$Lambda(BaseChatView chatView, boolean flag, DuduMessage[] messages) {
    return new ShowChatMessagePageRunnable(chatView, flag, messages);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, boolean flag, DuduMessage[] messages) {
    return new ShowChatMessagePageRunnable(chatView, flag, messages);
  }

  public void run() {
    this.chatView.showLoadedMessagePage(this.flag, this.messages);
  }
}
