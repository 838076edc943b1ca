/*
 * Declares one call that combines a description string with a DuduContact into a new string.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.database.entity.DuduContact;

public interface IStringHandler {
    String encodeUserInfoForDesc(String description, DuduContact user);
}
