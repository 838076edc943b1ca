/*
 * Wraps a GroupChatView so that running this Runnable calls notifyVideoChanged_ on it, letting the
 * call be posted or scheduled instead of made directly.
 */
package me.torrenor.uisdk.activity.view;

final class NotifyVideoChangedRunnable implements Runnable {
  private final GroupChatView target;

  private NotifyVideoChangedRunnable(GroupChatView target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.notifyVideoChanged_();
  }

  private static Runnable get$Lambda(GroupChatView target) {
    return new NotifyVideoChangedRunnable(target);
  }

  /**
   * Each call builds a new instance holding the given view.
   */
  public static Runnable lambdaFactory$(GroupChatView target) {
    return new NotifyVideoChangedRunnable(target);
  }
}
