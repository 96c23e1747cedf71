/*
 * A process-wide in-memory cache of reply strings. An entry is keyed by cache type and URL
 * together and lasts until the process ends.
 */
package com.mail.sendsafe.cache;

import android.content.Context;

import java.util.Hashtable;

/** Replies kept in memory per cache type and URL. */
public class CacheManager {

	private static CacheManager instance = null;
	private final Hashtable<String, String> cache = new Hashtable<String, String>();

	public static synchronized CacheManager getInstance() {
		if (instance == null)
			instance = new CacheManager();
		return instance;
	}

	public Object getCache(Context context, String url, int cacheType) {
		// The key joins type and URL, so type 2 and URL "a/b" give "2:a/b". A missing entry
		// returns null.
		return cache.get(cacheType + ":" + url);
	}

	public void setCache(Context context, String url, int cacheType, String data) {
		// Null data is skipped because a Hashtable cannot hold null values.
		if (data != null)
			cache.put(cacheType + ":" + url, data);
	}
}
