/*
 * Delays playSendEditorAnimation_ on a BaseChatView until the Runnable is run, and the factory
 * returns a fresh object on each call.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it starts the send editor animation, so the animation can be
 * posted to run later.
 */
final class PlaySendEditorAnimationRunnable implements Runnable {
  private final BaseChatView chatView;

  private PlaySendEditorAnimationRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new PlaySendEditorAnimationRunnable(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new PlaySendEditorAnimationRunnable(chatView);
  }

  public void run() {
    // Each run makes the call again, so running this twice starts the animation twice.
    this.chatView.playSendEditorAnimation_();
  }
}
