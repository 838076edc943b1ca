/*
 * Single callback receiving a clicked voice message and a boolean play-or-stop flag.
 */
package me.torrenor.mobilecg.listener;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface ChatListEventListener {
    void onVoiceClick(DuduMessage message, boolean playStop);
}
