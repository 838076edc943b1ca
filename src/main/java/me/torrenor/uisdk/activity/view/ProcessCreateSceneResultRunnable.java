/*
 * Carries a VideoSceneInfo result to BaseChatView.applyCreateSceneResult through a Runnable, so a
 * result produced in one place can be applied later against the view bound at creation.
 */
package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;

/**
 * Captures the view and the scene info from a create scene result; running it forwards that object
 * by reference to the scene result handler.
 */
final class ProcessCreateSceneResultRunnable implements Runnable {
  private final BaseChatView chatView;
  /**
   * Held by reference, so whatever the factory received, null included, reaches
   * applyCreateSceneResult unchanged.
   */
  private final VideoSceneInfo videoSceneInfo;

  private ProcessCreateSceneResultRunnable(BaseChatView chatView, VideoSceneInfo videoSceneInfo) {
    this.chatView = chatView;
    this.videoSceneInfo = videoSceneInfo;
  }

  private static Runnable get$Lambda(BaseChatView chatView, VideoSceneInfo videoSceneInfo) {
    return new ProcessCreateSceneResultRunnable(chatView, videoSceneInfo);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, VideoSceneInfo videoSceneInfo) {
    return new ProcessCreateSceneResultRunnable(chatView, videoSceneInfo);
  }

  public void run() {
    this.chatView.applyCreateSceneResult(this.videoSceneInfo);
  }
}
