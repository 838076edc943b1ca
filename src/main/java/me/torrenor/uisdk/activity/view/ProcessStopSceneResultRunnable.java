/*
 * Stores two booleans with a GroupChatView and, when run, calls applyGroupSceneStopResult(first,
 * second). Both flags are primitives copied at construction, so the values passed are exactly
 * those given to the factory.
 */
package me.torrenor.uisdk.activity.view;

final class ProcessStopSceneResultRunnable implements Runnable {
  private final GroupChatView target;

  private final boolean first;

  private final boolean second;

  private ProcessStopSceneResultRunnable(GroupChatView target, boolean first, boolean second) {
    this.target = target;
    this.first = first;
    this.second = second;
  }

  @Override
  public void run() {
    // first goes to the method's first parameter and second to its second; swapping them at the
    // factory call swaps them here.
    target.applyGroupSceneStopResult(first, second);
  }

  private static Runnable get$Lambda(GroupChatView target, boolean first, boolean second) {
    return new ProcessStopSceneResultRunnable(target, first, second);
  }

  public static Runnable lambdaFactory$(GroupChatView target, boolean first, boolean second) {
    return new ProcessStopSceneResultRunnable(target, first, second);
  }
}
