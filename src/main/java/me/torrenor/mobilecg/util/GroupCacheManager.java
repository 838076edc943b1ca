/*
 * Keeps DuduGroup objects in an in-memory LRU cache keyed by groupId, in front of the database.
 * getDuduGroup serves cache hits. On a miss it loads from IDBHandler and caches the result,
 * returning null when the database has none. One shared instance is created lazily and wired to
 * the database handler before it is published.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;

/**
 * 群组缓存数据
 *
 */
public class GroupCacheManager implements IGroupCacheManager {

    /**
     * 默认最大可缓存空间是(200KB)
     */
    private static final int maxCacheSize = 200 * 1024;

    /**
     * 根据 groupId 索引 DuduGroup
     */
    private LruCache<String, DuduGroup> cacheByGroupId = new DuduGroupLruCache();

    private static volatile GroupCacheManager instance_;

    private Context context_;

    IDBHandler dbHandler;

    private GroupCacheManager(Context context) {
        context_ = context.getApplicationContext();
    }

    public static GroupCacheManager getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    /**
     * Rechecks under the class lock so concurrent first calls create one manager. init_ runs
     * before instance_ is assigned, so no caller sees a manager without its dbHandler.
     */
    public static synchronized GroupCacheManager newInstance_(Context context) {
        if (instance_ == null) {
            GroupCacheManager manager = new GroupCacheManager(context.getApplicationContext());
            manager.init_();
            instance_ = manager;
        }
        return instance_;
    }

    private void init_() {
        dbHandler = DBHandler.getInstance_(context_);
    }

    @Override
    public DuduGroup getDuduGroup(String groupId) {
        DuduGroup duduGroup = null;
        try {
            // Exceptions from the cache, such as the one LruCache throws for a null key, are
            // logged and treated as a miss.
            duduGroup = cacheByGroupId.get(groupId);
        } catch (Exception e) {
            Utils.debug("getDuduGroup error : " + e.getMessage());
            e.printStackTrace();
        }
        if (duduGroup == null) {
            duduGroup = dbHandler.getDuduGroup(groupId);
            if (duduGroup == null) {
                return null;
            }
            put(groupId, duduGroup);
        }
        return duduGroup;
    }

    @Override
    public void put(String groupId, DuduGroup duduGroup) {
        if (!TextUtils.isEmpty(groupId)) {
            // Empty and null ids are ignored; a null group would still make LruCache throw
            // NullPointerException.
            cacheByGroupId.put(groupId, duduGroup);
        }
    }

    @Override
    public void remove(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            cacheByGroupId.remove(groupId);
        }
    }

    @Override
    public void removeAll() {
        try {
            // Any failure while emptying the cache is logged, not rethrown.
            cacheByGroupId.evictAll();
        } catch (Exception e) {
            Utils.debug("GroupCacheManager removeAll error : " + e.getMessage());
        }
    }

    private class DuduGroupLruCache extends LruCache<String, DuduGroup> {

        public DuduGroupLruCache() {
            // The limit of 204800 is in the units sizeOf returns, the sum of getObjectSize over
            // cached groups. Past it, the least recently used groups are evicted.
            super(maxCacheSize);
        }

        @Override
        protected DuduGroup create(String key) {
            return super.create(key);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, DuduGroup oldValue, DuduGroup newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(String key, DuduGroup value) {
            return value.getObjectSize();
        }
    }
}
