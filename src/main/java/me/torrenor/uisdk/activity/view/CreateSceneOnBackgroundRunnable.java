/*
 * Captures a GroupChatView together with a group and a video result, and when run passes the group
 * and result to the view's runCreateGroupSceneOnBackground. The references are stored, not copied,
 * so the call sees whatever state those objects hold when run executes, not when the Runnable was
 * built.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

final class CreateSceneOnBackgroundRunnable implements Runnable {
  private final GroupChatView target;

  private final DuduGroup group;

  private final GroupVideoResult result;

  private CreateSceneOnBackgroundRunnable(GroupChatView target, DuduGroup group,
      GroupVideoResult result) {
    this.target = target;
    this.group = group;
    this.result = result;
  }

  @Override
  public void run() {
    // Arguments go in the order group then result, the same order the factory takes them in.
    target.runCreateGroupSceneOnBackground(group, result);
  }

  private static Runnable get$Lambda(GroupChatView target, DuduGroup group,
      GroupVideoResult result) {
    return new CreateSceneOnBackgroundRunnable(target, group, result);
  }

  public static Runnable lambdaFactory$(GroupChatView target, DuduGroup group,
      GroupVideoResult result) {
    return new CreateSceneOnBackgroundRunnable(target, group, result);
  }
}
