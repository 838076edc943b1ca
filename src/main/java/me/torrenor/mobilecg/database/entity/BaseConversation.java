package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;

/**
 * Shared view of a user chat and a group chat for the conversation list.
 */
@KeepAll
public interface BaseConversation {
  /**
   * @return UserId or GroupId.
   */
  String getConversationId();

  /**
   * @return Name of User or Group.
   */
  String getConversationName();

  long getModifyTime();

  int getType();

  boolean isGroup();

  long getTopTime();

  boolean isTop();

  int getSwipeResource();
}
