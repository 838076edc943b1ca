/*
 * Nine contact relations, from normal friend through deleted to the friend-request states.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;

/**
 * A contact's relation to the current user (JSON "user_type", column person_type of DuduContact).
 */
@KeepAll
public enum ContactType {
    NORMAL,
    STRANGER,
    GROUP,
    SYSTEM,
    DELETE,
    NEW_REQUEST,
    REQUEST_APPROVE,
    REQUEST_READ,
    REQUEST_SENT
}
