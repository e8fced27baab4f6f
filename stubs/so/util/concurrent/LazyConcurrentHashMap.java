/*
 * Stand-in for the desktop framework's so.util.concurrent.LazyConcurrentHashMap: a concurrent map
 * whose values are made by its Builder on first request.
 */
package so.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

public class LazyConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final transient Builder<K, V> builder;

    public LazyConcurrentHashMap(Builder<K, V> builder) {
        this.builder = builder;
    }

    public V getAndCreateIfAbsent(K key) {
        return computeIfAbsent(key, builder::make);
    }
}
