/*
 * Declares no constructor or members, so any message data can only be supplied through the
 * inherited setData after construction.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public class PPTDanmakuMsgEvent extends BaseEvent<DuduMessage> {
}
