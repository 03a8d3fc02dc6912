/*
 * Keeps one process-wide, in-memory map from composite string keys to cached model objects, with
 * typed helpers for News and Category. Every overload funnels into the String-id versions of
 * cache, remove and getCache, which build the map key with getKey as prefix, dot, id.
 */
package com.fenmenix.phoneclassroom.model;

import android.text.TextUtils;

import java.util.HashMap;

public class BaseCachePool {
	private static BaseCachePool pool;
	private HashMap<String, Object> objectmap;
	
	public static final String DEFAULT_CACHE_KEY_MODEL_NEWS = "model.news";
	public static final String DEFAULT_CACHE_KEY_MODEL_CATEGORY = "model.category";

	/**
	 * Created lazily on the first call; later calls return the same pool and the same map.
	 */
	public static BaseCachePool getModelCachePool() {
		if (pool == null)
			pool = new BaseCachePool();		
		return pool;
	}
	
	private BaseCachePool() {
		objectmap = new HashMap<String, Object>();
	}

	/**
	 * A long id becomes its decimal string, so cache(key, 5L, x) and getCache(key, "5") reach the
	 * same entry.
	 */
	public void cache(String key, long id, Object obj) {
		cache(key, String.valueOf(id), obj);
	}
	
	/**
	 * An empty or null prefix, or a null object, leaves the map unchanged; storing again under the
	 * same key replaces the earlier object.
	 */
	public void cache(String key, String id, Object obj) {
		if (!TextUtils.isEmpty(key)) {
			if (obj != null)
				objectmap.put(getKey(key, id), obj);
		}		
	}
	
	public void remove(String key, long id) {
		remove(key, String.valueOf(id));
	}
	
	public void remove(String key, String id) {
		if (!TextUtils.isEmpty(key)) {
			objectmap.remove(getKey(key, id));			
		}		
	}

	public Object getCache(String key, long id) {
		return getCache(key, String.valueOf(id));
	}
	
	public Object getCache(String key, String id) {
		if (!TextUtils.isEmpty(key)) {
			return objectmap.get(getKey(key, id));
		}		
		return null;
	}
	
	/**
	 * For example, prefix "model.category" with id 7 gives "model.category.7"; a null id puts the
	 * text "null" into the key.
	 */
	private String getKey(String key, String id) {
		return String.format("%s.%s", key, id);
	}
	
	public void remove(News news) {
		if (news != null)
			remove(DEFAULT_CACHE_KEY_MODEL_NEWS, news.getId());
	}
	
	public void cache(News news) {
		if (news != null)
			cache(DEFAULT_CACHE_KEY_MODEL_NEWS, news.getId(), news);		
	}
	
	public News getNewsFromCache(String id) {
		Object obj = getCache(DEFAULT_CACHE_KEY_MODEL_NEWS, id);
		// Returns null both when nothing is cached and when the entry under this key is not a
		// News.
		if (obj != null && obj instanceof News)
			return (News) obj;
		return null;
	}
	
	public void cache(Category category) {
		if (category != null)
			cache(DEFAULT_CACHE_KEY_MODEL_CATEGORY, category.getId(), category);		
	}
	public Category getCategoryFromCache(long id) {
		Object obj = getCache(DEFAULT_CACHE_KEY_MODEL_CATEGORY, id);
		if (obj != null && obj instanceof Category)
			return (Category) obj;
		return null;
	}
	
}
