/*
 * Keeps unsent text for each conversation, keyed by cid, in an in-memory LRU cache backed by the
 * database handler. Reads try the cache first and then the database, filling the cache on a
 * database hit. Writes go to both stores, and clearing affects only memory.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.util.interfaces.IUnsentMessageCacheManager;

public class UnsentMessageCacheManager implements IUnsentMessageCacheManager {
	private static UnsentMessageCacheManager instance_;

	private Context context_;
	IDBHandler dbHandler;

	private static final int maxCacheSize = 1024 * 500;
	private LruCache<String, String> cache = new LruCache<String, String>(
			maxCacheSize) {
		@Override
		protected int sizeOf(String key, String value) {
			// Size counts two bytes per char, so the 512,000 limit holds about 256,000 characters
			// in total; empty values cost nothing.
			return TextUtils.isEmpty(value) ? 0 : value.length() * 2;
		}
	};

	private UnsentMessageCacheManager(Context context) {
		context_ = context.getApplicationContext();
	}

	public static UnsentMessageCacheManager getInstance_(Context context) {
		return (instance_ == null) ? newInstance_(context) : instance_;
	}

	public synchronized static UnsentMessageCacheManager newInstance_(
			Context context) {
		if (instance_ == null) {
			instance_ = new UnsentMessageCacheManager(
					context.getApplicationContext());
			instance_.init_();
		}
		return instance_;
	}

	private void init_() {
		dbHandler = DBHandler.getInstance_(context_);
	}

	@Override
	public String getUnsentMessage(String cid) {
		String message = "";
		if (TextUtils.isEmpty(cid)) {
			return message;
		}

		// The method never returns null: an empty cid, or a miss in both stores, yields "".
		message = cache.get(cid);
		if (message == null) {
			message = dbHandler.getUnSavedMessage(cid);
			if (message != null) {
				cache.put(cid, message);
			}
		}
		
		if(message == null){
			message = "";
		}
		
		if(Utils.BUILD_CONFIG_DEBUG_MODE){
			Utils.debugFormat("[UnsentCache] getUnsentMessage cid: %s message: %s",cid,message);
		}

		return message;
	}

	@Override
	public void saveUnsentMessage(String cid, String message) {
		if(Utils.BUILD_CONFIG_DEBUG_MODE){
			Utils.debugFormat("[UnsentCache] saveUnsentMessage cid: %s message: %s",cid,message);
		}
		
		if (TextUtils.isEmpty(cid)) {
			return;
		}

		// LruCache rejects null keys and values, so a null message throws here before it reaches
		// the database.
		cache.put(cid, message);
		dbHandler.addUnSavedMessage(cid, message);
	}

	@Override
	public void clearCache() {
		// Saved entries still come back from the database on the next get.
		cache.evictAll();
	}
}
