/*
 * Declares a cache of DuduContact objects keyed by a String user id, with put, lookup, single
 * removal and full removal.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.database.entity.DuduContact;

public interface IContactCacheManager {
    void put(String userId, DuduContact user);

    DuduContact getDuduContact(String userId);

    void removeAll();

    void remove(String userId);

}
