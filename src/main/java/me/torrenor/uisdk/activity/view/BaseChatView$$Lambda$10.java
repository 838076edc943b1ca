package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and the image path array, then forwards both to the upload handler when run;
 * the array is held by reference.
 */
final class BaseChatView$$Lambda$10 implements Runnable {
  private final BaseChatView chatView;
  private final String[] imagePaths;

  private BaseChatView$$Lambda$10(BaseChatView chatView, String[] imagePaths) {
    this.chatView = chatView;
    this.imagePaths = imagePaths;
  }

  private static Runnable get$Lambda(BaseChatView chatView, String[] imagePaths) {
    return new BaseChatView$$Lambda$10(chatView, imagePaths);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, String[] imagePaths) {
    return new BaseChatView$$Lambda$10(chatView, imagePaths);
  }

  public void run() {
    this.chatView._lambda$uploadImage$6(this.imagePaths);
  }
}
