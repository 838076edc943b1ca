/*
 * Feeds each element handed to call into a shared StringBuffer through
 * GroupChatView.appendInviteContactAtTag, so text builds up in the buffer in the order call is
 * invoked.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.util.FuncList;

final class InviteContactAction implements FuncList.Action1 {
  private final StringBuffer buffer;

  private InviteContactAction(StringBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public void call(Object contact) {
    // The element is cast to DuduContact; an element of any other type throws ClassCastException
    // here.
    GroupChatView.appendInviteContactAtTag(buffer, (DuduContact) contact);
  }

  private static FuncList.Action1 get$Lambda(StringBuffer buffer) {
    return new InviteContactAction(buffer);
  }

  public static FuncList.Action1 lambdaFactory$(StringBuffer buffer) {
    return new InviteContactAction(buffer);
  }
}
