/*
 * Stand-in for the desktop framework's so.util.concurrent.ValueFuture: a Future that is done with
 * its value from the start.
 */
package so.util.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ValueFuture<V> implements Future<V> {

    private final V value;

    public ValueFuture(V value) {
        this.value = value;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean isDone() {
        return true;
    }

    public V get() {
        return value;
    }

    public V get(long timeout, TimeUnit unit) {
        return value;
    }
}
