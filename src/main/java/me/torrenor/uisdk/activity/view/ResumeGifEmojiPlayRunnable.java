/*
 * Wraps the static BaseChatView.resumeGifEmojiPlayOnScrollIdle call as a Runnable so that it can
 * be posted.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures nothing, so one shared instance is returned; running it calls a static chat list
 * handler.
 */
final class ResumeGifEmojiPlayRunnable implements Runnable {
  /**
   * Created once at class load, and every factory call returns this object.
   */
  private static final ResumeGifEmojiPlayRunnable instance = new ResumeGifEmojiPlayRunnable();

  private ResumeGifEmojiPlayRunnable() {
  }

  public static Runnable lambdaFactory$() {
    return instance;
  }

  public void run() {
    BaseChatView.resumeGifEmojiPlayOnScrollIdle();
  }
}
