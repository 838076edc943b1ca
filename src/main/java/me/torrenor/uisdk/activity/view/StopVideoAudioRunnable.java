/*
 * Wraps a GroupChatView so that running this Runnable calls delayStopVideoAudio_ on it, with the
 * view reference as its only state.
 */
package me.torrenor.uisdk.activity.view;

final class StopVideoAudioRunnable implements Runnable {
  private final GroupChatView target;

  private StopVideoAudioRunnable(GroupChatView target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.delayStopVideoAudio_();
  }

  private static Runnable get$Lambda(GroupChatView target) {
    return new StopVideoAudioRunnable(target);
  }

  /**
   * Returns a new instance on each call, and equals is not overridden, so two results for the same
   * view are not equal.
   */
  public static Runnable lambdaFactory$(GroupChatView target) {
    return new StopVideoAudioRunnable(target);
  }
}
