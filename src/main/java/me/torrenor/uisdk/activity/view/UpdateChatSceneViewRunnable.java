/*
 * Wraps one BaseChatView's updatePptOngoingProgressView so it can be passed to an executor or
 * posted; each run repeats the call, and every lambdaFactory$ call makes a new instance.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the scene view update handler on whatever thread
 * runs it.
 */
final class UpdateChatSceneViewRunnable implements Runnable {
  private final BaseChatView chatView;

  private UpdateChatSceneViewRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new UpdateChatSceneViewRunnable(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new UpdateChatSceneViewRunnable(chatView);
  }

  public void run() {
    this.chatView.updatePptOngoingProgressView();
  }
}
