/*
 * Keeps two in-memory LRU indexes of DuduContact, one keyed by duduUid and one by account, in
 * front of the database. getDuduContact reads the uid index. On a miss it loads from IDBHandler
 * and writes the result back through put, which also fills the account index when the contact has
 * an account. putByAccount fills both indexes from the account side, and remove clears a uid entry
 * together with the account entry it leads to.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;

/**
 * (1) 获取指点联系人，首先获取缓存，若无，则从数据库获取<br/>
 * (2) 索引中不含值为 null 的数据<br/>
 * (3) 可对 duduUid 或 account 进行 put()操作<br/>
 * (4) remove() 是 remove 了 duduUid，account 两个索引中的数据
 */
public class ContactCacheManager implements IContactCacheManager {

    /**
     * 默认最大可缓存空间是(500KB)
     */
    private static final int maxCacheSize = 500 * 1024;

    /**
     * 通过 duduUid 索引到 DuduContact
     */
    private LruCache<String, DuduContact> cacheByUid = new StringDuduContactLruCache();

    /**
     * 通过 account 索引到 DuduContact
     */
    private LruCache<String, DuduContact> cacheByAccount = new StringDuduContactLruCache();

    private static volatile ContactCacheManager instance_;

    private Context context_;

    INetHandler netHandler;

    IDBHandler dbHandler;

    private ContactCacheManager(Context context) {
        context_ = context.getApplicationContext();
    }

    public static ContactCacheManager getInstance_(Context context) {
        return instance_ == null ? newInstance_(context.getApplicationContext()) : instance_;
    }

    /**
     * Rechecks under the class lock, so racing first callers build only one manager. init_ runs
     * before the volatile field is assigned, so no thread sees the manager without its handlers.
     */
    public static synchronized ContactCacheManager newInstance_(Context context) {
        if (instance_ == null) {
            ContactCacheManager manager = new ContactCacheManager(context.getApplicationContext());
            manager.init_();
            instance_ = manager;
        }
        return instance_;
    }

    private void init_() {
        netHandler = NetHandler.getInstance_(context_);
        // netHandler is replaced by the object NetHandlerRetryInvocationHandler.newInstance builds
        // around the plain handler, so later calls on netHandler go through that wrapper.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        dbHandler = DBHandler.getInstance_(context_);
    }

    @Override
    public DuduContact getDuduContact(String duduUid) {
        DuduContact duduContact = null;
        try {
            // A null duduUid makes LruCache.get throw; the exception is caught and the lookup
            // falls through to the database.
            duduContact = cacheByUid.get(duduUid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (duduContact == null) {
            duduContact = dbHandler.getDuduContact(duduUid);
            if (duduContact == null) {
                return null;
            }
            put(duduUid, duduContact);
        }
        return duduContact;
    }

    @Override
    public void put(String duduUid, DuduContact duduContact) {
        if (duduUid != null) {
            // LruCache throws NullPointerException on a null key or value, so callers are expected
            // to pass a non-null contact.
            cacheByUid.put(duduUid, duduContact);
            if (duduContact != null && !TextUtils.isEmpty(duduContact.getAccount())) {
                cacheByAccount.put(duduContact.getAccount(), duduContact);
            }
        }
    }

    /**
     * 根据 account 添加 DuduContact
     */
    public void putByAccount(String account, DuduContact duduContact) {
        if (account != null) {
            cacheByAccount.put(account, duduContact);
            if (duduContact != null) {
                // The uid index is keyed by the contact's own duduUid, which must be non-null for
                // LruCache to accept it.
                cacheByUid.put(duduContact.getDuduUid(), duduContact);
            }
        }
    }


    @Override
    public void remove(String duduUid) {
        // The account entry is found through the contact taken out of the uid index, so the
        // account index is untouched when the uid was not cached.
        DuduContact duduContact = cacheByUid.remove(duduUid);
        if (duduContact != null && !TextUtils.isEmpty(duduContact.getAccount())) {
            cacheByAccount.remove(duduContact.getAccount());
        }
    }

    @Override
    public void removeAll() {
        try {
            cacheByUid.evictAll();
            cacheByAccount.evictAll();
        } catch (Exception e) {
            Utils.debug("ContactCacheManager removeAll error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each index gets its own budget of 512000 (500 * 1024) in the units sizeOf returns. A contact
     * held in both indexes counts against both, and once a total passes its budget the least
     * recently used entries are evicted.
     */
    private static class StringDuduContactLruCache extends LruCache<String, DuduContact> {
        public StringDuduContactLruCache() {
            super(maxCacheSize);
        }

        @Override
        protected DuduContact create(String key) {
            return super.create(key);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, DuduContact oldValue, DuduContact newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(String key, DuduContact value) {
            return value.getObjectSize();
        }
    }
}
