/*
 * Stand-in for the desktop framework's so.util.concurrent.Builder: makes the value for a key.
 */
package so.util.concurrent;

public interface Builder<K, V> {

    V make(K key);
}
