package cn.zensaro.common.cache;

import java.util.Collection;

/** A bounded in-memory cache. */
public interface Cache2<K, V> {
    V get(K key);

    /**
     * Returns the value the key held before, or null.
     */
    V put(K key, V value);

    V remove(K key);

    /** A copy of the cached values. */
    Collection<V> values();

    void clear();
}
