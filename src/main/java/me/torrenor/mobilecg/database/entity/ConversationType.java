/*
 * Two kinds; ConversationActions compares a message's type with GROUP to choose group handling.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;

/**
 * Kind of conversation a message or conversation belongs to. The order matters: the JSON field
 * receiver_type 1 and 2 index values() (see DuduMessage.setConversationType4Json).
 */
@KeepAll
public enum ConversationType {
    USER,
    GROUP
}
