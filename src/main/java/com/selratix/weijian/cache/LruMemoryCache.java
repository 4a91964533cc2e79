package com.selratix.weijian.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存 LRU 缓存：按 sizeOf 计量，超过上限时淘汰最久未用的项。
 * 新旧两个缓存管理器（cache.n.XCloudCacheManager 与 manager.CacheManager*）共用。
 */
public class LruMemoryCache<K, V> {

	/**
	 * Access order: get and put move the key to the most recently used end, which is evicted last.
	 */
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final int maxSize;
	private int size;

	public LruMemoryCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
	}

	public synchronized boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		// The new value is added before the put and the old value subtracted after, so replacing a
		// key with default sizes leaves size unchanged.
		size += sizeOf(key, value);
		V previous = map.put(key, value);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		// The new entry sits at the end, so it is evicted only if it alone exceeds maxSize.
		trimToSize(maxSize);
		return previous;
	}

	public synchronized V remove(K key) {
		V previous = map.remove(key);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		return previous;
	}

	private void trimToSize(int max) {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (size > max && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			size -= sizeOf(eldest.getKey(), eldest.getValue());
			it.remove();
		}
	}

	/** 一项的大小，默认每项算 1 */
	protected int sizeOf(K key, V value) {
		// An override must return the same size for the same pair every time, or size drifts from
		// the real total.
		return 1;
	}
}
