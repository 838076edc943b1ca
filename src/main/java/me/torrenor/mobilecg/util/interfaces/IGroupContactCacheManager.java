/*
 * Declares a cache of DuduGroupContact items looked up by a group id and contact id pair, with put
 * and clear.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.database.entity.DuduGroupContact;

public interface IGroupContactCacheManager {

	void clear();

	DuduGroupContact getGroupContact(String groupId, String contactId);

	void putGroupContact(DuduGroupContact item);
}
