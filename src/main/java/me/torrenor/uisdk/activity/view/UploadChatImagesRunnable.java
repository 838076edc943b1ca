/*
 * Queues compressAndSendChatImages for one BaseChatView with a given set of image paths, letting
 * the caller move that work off the calling thread.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Captures the view and the image path array, then forwards both to the upload handler when run;
 * the array is held by reference.
 */
final class UploadChatImagesRunnable implements Runnable {
  private final BaseChatView chatView;
  /**
   * Because the array is not copied, changes the caller makes to it before run are seen by the
   * upload.
   */
  private final String[] imagePaths;

  private UploadChatImagesRunnable(BaseChatView chatView, String[] imagePaths) {
    this.chatView = chatView;
    this.imagePaths = imagePaths;
  }

  private static Runnable get$Lambda(BaseChatView chatView, String[] imagePaths) {
    return new UploadChatImagesRunnable(chatView, imagePaths);
  }

  public static Runnable lambdaFactory$(BaseChatView chatView, String[] imagePaths) {
    return new UploadChatImagesRunnable(chatView, imagePaths);
  }

  public void run() {
    this.chatView.compressAndSendChatImages(this.imagePaths);
  }
}
