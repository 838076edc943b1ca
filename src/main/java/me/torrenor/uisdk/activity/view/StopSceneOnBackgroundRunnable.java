/*
 * Packs a GroupChatView, group, video result and a boolean flag into a Runnable whose run forwards
 * the last three to runStopGroupSceneOnBackground. It has the shape of the create-scene Runnable
 * plus the flag, which is copied at construction while group and result stay shared references.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

final class StopSceneOnBackgroundRunnable implements Runnable {
  private final GroupChatView target;

  private final DuduGroup group;

  private final GroupVideoResult result;

  /**
   * Primitive copied when the factory is called; later changes by the caller do not reach run.
   */
  private final boolean flag;

  private StopSceneOnBackgroundRunnable(GroupChatView target, DuduGroup group,
      GroupVideoResult result, boolean flag) {
    this.target = target;
    this.group = group;
    this.result = result;
    this.flag = flag;
  }

  @Override
  public void run() {
    // Forwards group, result and flag in the same order the constructor received them.
    target.runStopGroupSceneOnBackground(group, result, flag);
  }

  private static Runnable get$Lambda(GroupChatView target, DuduGroup group,
      GroupVideoResult result, boolean flag) {
    return new StopSceneOnBackgroundRunnable(target, group, result, flag);
  }

  public static Runnable lambdaFactory$(GroupChatView target, DuduGroup group,
      GroupVideoResult result, boolean flag) {
    return new StopSceneOnBackgroundRunnable(target, group, result, flag);
  }
}
