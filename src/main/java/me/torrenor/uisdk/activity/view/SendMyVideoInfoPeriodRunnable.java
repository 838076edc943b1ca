/*
 * Wraps a GroupChatView so that running this Runnable calls sendMyVideoInfoPeriod_ on it; it
 * carries no state besides the view reference.
 */
package me.torrenor.uisdk.activity.view;

final class SendMyVideoInfoPeriodRunnable implements Runnable {
  private final GroupChatView target;

  private SendMyVideoInfoPeriodRunnable(GroupChatView target) {
    this.target = target;
  }

  @Override
  public void run() {
    // One call per run; any repetition has to come from whoever schedules this Runnable.
    target.sendMyVideoInfoPeriod_();
  }

  private static Runnable get$Lambda(GroupChatView target) {
    return new SendMyVideoInfoPeriodRunnable(target);
  }

  public static Runnable lambdaFactory$(GroupChatView target) {
    return new SendMyVideoInfoPeriodRunnable(target);
  }
}
