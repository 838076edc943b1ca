/*
 * Rewrites an offline video-call message in place before it is used, normalizing its type and
 * replacing its payload.
 */
package me.torrenor.mobilecg.handler;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IOfflineMessageConverter;

public class VideoCallConverter implements IOfflineMessageConverter {
    public static VideoCallConverter getInstance_() {
        return new VideoCallConverter();
    }

    private VideoCallConverter(){}

    @Override
    public void convert(DuduMessage duduMessage) {
        // The type is lowercased, and the raw payload is always overwritten with a talk time of
        // zero.
        duduMessage.setMsgType(duduMessage.getMsgType().toLowerCase());
        duduMessage.setMsgRaw("{\"talkTime\":0}");
    }
}
