/*
 * Wraps a GroupChatView so that running this Runnable calls its delayChangePlaceHolder_ method,
 * with the view reference as its only state.
 */
package me.torrenor.uisdk.activity.view;

final class ChangePlaceHolderRunnable implements Runnable {
  private final GroupChatView target;

  private ChangePlaceHolderRunnable(GroupChatView target) {
    this.target = target;
  }

  @Override
  public void run() {
    // Each run repeats the call on the same view, so running this twice invokes the method twice.
    target.delayChangePlaceHolder_();
  }

  private static Runnable get$Lambda(GroupChatView target) {
    return new ChangePlaceHolderRunnable(target);
  }

  /**
   * Builds a fresh instance on every call, so two results are distinct objects even for the same
   * view.
   */
  public static Runnable lambdaFactory$(GroupChatView target) {
    return new ChangePlaceHolderRunnable(target);
  }
}
