/*
 * Declares a cache of DuduGroup objects keyed by a String group id, with put, lookup, single
 * removal and full removal.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.database.entity.DuduGroup;

public interface IGroupCacheManager {


	void put(String groupId, DuduGroup duduGroup);

	DuduGroup getDuduGroup(String groupId);

	void removeAll();


	void remove(String groupId);

}
