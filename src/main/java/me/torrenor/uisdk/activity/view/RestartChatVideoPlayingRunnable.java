/*
 * Schedules BaseChatView.restartAllVideoPlaying_ as a Runnable, and each factory call builds a new
 * object bound to the given view.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures only the view; running it forwards to the method that restarts all video playback, so
 * it can be posted.
 */
final class RestartChatVideoPlayingRunnable implements Runnable {
  private final BaseChatView chatView;

  private RestartChatVideoPlayingRunnable(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static Runnable get$Lambda(BaseChatView chatView) {
    return new RestartChatVideoPlayingRunnable(chatView);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView) {
    return new RestartChatVideoPlayingRunnable(chatView);
  }

  public void run() {
    // Takes no arguments, so which videos restart depends on the view's state at run time.
    this.chatView.restartAllVideoPlaying_();
  }
}
