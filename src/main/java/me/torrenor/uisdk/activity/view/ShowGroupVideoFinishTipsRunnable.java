/*
 * Wraps a GroupChatView so that running this Runnable calls showGroupVideoFinishTips_ on it, with
 * the view reference as its only state.
 */
package me.torrenor.uisdk.activity.view;

final class ShowGroupVideoFinishTipsRunnable implements Runnable {
  private final GroupChatView target;

  private ShowGroupVideoFinishTipsRunnable(GroupChatView target) {
    this.target = target;
  }

  @Override
  public void run() {
    // No guard precedes the call, so a null target given at construction fails here with
    // NullPointerException.
    target.showGroupVideoFinishTips_();
  }

  private static Runnable get$Lambda(GroupChatView target) {
    return new ShowGroupVideoFinishTipsRunnable(target);
  }

  public static Runnable lambdaFactory$(GroupChatView target) {
    return new ShowGroupVideoFinishTipsRunnable(target);
  }
}
