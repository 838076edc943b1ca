/*
 * Six states, covering a normal member, deletion and the stages of a join request.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;

/**
 * A member's state in a group, and the state of a group join request (column person_type of
 * DuduGroupContact and GroupContactRecord).
 */
@KeepAll
public enum GroupContactType {
    NORMAL,
    NEW_REQUEST,
    REQUEST_APPROVE,
    REQUEST_APPROVE_BY_OTHER,
    REQUEST_READ,
    DELETE
}
