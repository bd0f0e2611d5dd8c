/*
 * Caps a map at capacity with least-recently-used eviction: the LinkedHashMap keeps access order,
 * so each get or put moves its key to the newest end. Each Cache2 method is synchronized on the
 * instance.
 */
package cn.zensaro.common.cache.impl;

import cn.zensaro.common.cache.Cache2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A thread-safe cache that drops its least recently used entry beyond its capacity. */
public class LruCache<K, V> implements Cache2<K, V> {
    private final Map<K, V> map;

    public LruCache() {
        this(1000);
    }

    public LruCache(final int capacity) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each insert: with capacity 2, a third key makes the size 3, so the
                // least recently touched key is dropped.
                return size() > capacity;
            }
        };
    }

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public synchronized V remove(K key) {
        return map.remove(key);
    }

    @Override
    public synchronized Collection<V> values() {
        return new ArrayList<>(map.values());
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }
}
