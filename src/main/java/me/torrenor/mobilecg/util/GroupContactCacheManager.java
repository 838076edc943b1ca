/*
 * Keeps group-contact records in an in-memory cache in front of the database handler, as one
 * shared instance. A lookup tries the cache under a key that joins group id and contact id. On a
 * miss it asks the database handler and stores what it gets. Entries can also be pushed in
 * directly, or all dropped at once.
 */
package me.torrenor.mobilecg.util;

import android.util.LruCache;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.util.interfaces.IGroupContactCacheManager;

public class GroupContactCacheManager implements IGroupContactCacheManager {
    /**
     * The LruCache counts entries here, so only the two most recently used contacts stay cached.
     */
    private static final int CACHE_SIZE = 2;
    private LruCache<String, DuduGroupContact> groupContactMap = new LruCache<String, DuduGroupContact>(CACHE_SIZE);
    private IDBHandler dbHandler;
    private static GroupContactCacheManager instance;

    public static synchronized GroupContactCacheManager getInstance(){
        if(instance==null){
            instance = new GroupContactCacheManager();
        }
        return instance;
    }

    private GroupContactCacheManager() {
        dbHandler = DBHandler.getInstance_(MainApp.getInstance());
    }


    @Override
    public void putGroupContact(DuduGroupContact contact) {
        if (contact != null) {
            groupContactMap.put(genKey(contact.getGroupId(), contact.getContactId()), contact);
        }
    }

    /**
     * A null result from the database is not stored, so a contact the database lacks is fetched
     * from the database again on every call.
     */
    @Override
    public DuduGroupContact getGroupContact(String groupId, String contactId) {
        DuduGroupContact contact = groupContactMap.get(genKey(groupId, contactId));
        if (contact == null) {
            contact = dbHandler.getGroupContact(groupId, contactId);
            putGroupContact(contact);
        }
        return contact;
    }


    @Override
    public void clear() {
        if (groupContactMap != null) {
            groupContactMap.evictAll();
        }
    }

    private String genKey(String groupId, String contactId) {
        return groupId + "$" + contactId;
    }

}
