/*
 * Declares handlers that turn incoming notification content into local messages. They cover
 * general system notifications, invite results, short-video praise and navigation bubble counts.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;

import org.json.JSONObject;

public interface INotifyMessageUtils {
    /**
     * Returns a boxed Boolean rather than a boolean, so the result is a reference that callers
     * should check before unboxing.
     */
    Boolean handleSystemNotifyMessage(long uuid, String contact1, String contact2,
                                      String info, long contentTimestamp, String msgUuid);

    void mockInviteResultMessage(String groupId, DuduGroup group, boolean isAdd);

    DuduMessage handlePraiseVideo(JSONObject jsContent, long timestamp, boolean isSelf);

    /**
     * 处理导航气泡计数
     */
    DuduMessage processBubbleCountNotify(JSONObject jsonObject,
                                         long timestamp);
}
