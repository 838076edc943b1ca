/*
 * Binds a GroupChatView, group, video result and an int index into a Runnable whose run hands the
 * last three to applyGroupVideoInfoResp. The index is a primitive, so its value is fixed when the
 * factory is called, while group and result stay shared references.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

final class GroupVideoInfoRespRunnable implements Runnable {
  private final GroupChatView target;

  private final DuduGroup group;

  private final GroupVideoResult result;

  /**
   * Copied by value at construction; for example, building with index 2 and then changing the
   * caller's variable to 3 still passes 2.
   */
  private final int index;

  private GroupVideoInfoRespRunnable(GroupChatView target, DuduGroup group,
      GroupVideoResult result, int index) {
    this.target = target;
    this.group = group;
    this.result = result;
    this.index = index;
  }

  @Override
  public void run() {
    // Each run repeats the same call with the same group, result and index.
    target.applyGroupVideoInfoResp(group, result, index);
  }

  private static Runnable get$Lambda(GroupChatView target, DuduGroup group,
      GroupVideoResult result, int index) {
    return new GroupVideoInfoRespRunnable(target, group, result, index);
  }

  public static Runnable lambdaFactory$(GroupChatView target, DuduGroup group,
      GroupVideoResult result, int index) {
    return new GroupVideoInfoRespRunnable(target, group, result, index);
  }
}
