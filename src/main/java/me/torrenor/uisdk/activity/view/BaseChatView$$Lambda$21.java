package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;

/**
 * Captures the view and the scene info from a create scene result; running it forwards that object
 * by reference to the scene result handler.
 */
final class BaseChatView$$Lambda$21 implements Runnable {
  private final BaseChatView chatView;
  private final VideoSceneInfo videoSceneInfo;

  private BaseChatView$$Lambda$21(BaseChatView chatView, VideoSceneInfo videoSceneInfo) {
    this.chatView = chatView;
    this.videoSceneInfo = videoSceneInfo;
  }

  private static Runnable get$Lambda(BaseChatView chatView, VideoSceneInfo videoSceneInfo) {
    return new BaseChatView$$Lambda$21(chatView, videoSceneInfo);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, VideoSceneInfo videoSceneInfo) {
    return new BaseChatView$$Lambda$21(chatView, videoSceneInfo);
  }

  public void run() {
    this.chatView._lambda$processCreateSceneResult$14(this.videoSceneInfo);
  }
}
