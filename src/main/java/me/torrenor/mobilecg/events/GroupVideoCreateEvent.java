package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;

/**
 * 群组视频通话建立成功之后的通知
 */
public class GroupVideoCreateEvent extends BaseEvent<CreateGroupVideoResult> {

}
