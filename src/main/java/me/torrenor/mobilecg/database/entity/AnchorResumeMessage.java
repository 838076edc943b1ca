/*
 * Holds a chat room id and converts it to and from JSON through the shared JsonHandler. The setter
 * returns this, so a message can be built and serialized in one chain.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

/**
 * 主播恢复直播间消息类
 */
@KeepAll
public class AnchorResumeMessage {
  String chatRoomId;//直播,聊天室的id

  public String getChatRoomId() {
    return chatRoomId;
  }

  public AnchorResumeMessage setChatRoomId(String chatRoomId) {
    this.chatRoomId = chatRoomId;
    return this;
  }

  public String toJson() {
    return JsonHandler.getInstance().toJson(this);
  }

  public static AnchorResumeMessage fromJson(String anchorResumeMessageJson) {
    return JsonHandler.getInstance().fromJson(anchorResumeMessageJson, AnchorResumeMessage.class);
  }
}
