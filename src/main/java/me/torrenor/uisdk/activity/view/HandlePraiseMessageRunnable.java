/*
 * Carries one DuduMessage to a GroupChatView: running it calls addPraiseMessageOnUiThread with the
 * stored message. Nothing is checked here, so a null message is passed on as is.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduMessage;

final class HandlePraiseMessageRunnable implements Runnable {
  private final GroupChatView target;

  private final DuduMessage message;

  private HandlePraiseMessageRunnable(GroupChatView target, DuduMessage message) {
    this.target = target;
    this.message = message;
  }

  @Override
  public void run() {
    // The message captured at construction is passed again each time run is called.
    target.addPraiseMessageOnUiThread(message);
  }

  private static Runnable get$Lambda(GroupChatView target, DuduMessage message) {
    return new HandlePraiseMessageRunnable(target, message);
  }

  public static Runnable lambdaFactory$(GroupChatView target, DuduMessage message) {
    return new HandlePraiseMessageRunnable(target, message);
  }
}
