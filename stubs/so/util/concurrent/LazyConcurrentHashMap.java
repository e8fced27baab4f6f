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

    /**
     * Synchronized so that a key's value is made once; a null value is not kept.
     */
    public synchronized V getAndCreateIfAbsent(K key) {
        V value = get(key);
        if (value == null) {
            value = builder.make(key);
            if (value != null) {
                put(key, value);
            }
        }
        return value;
    }
}
