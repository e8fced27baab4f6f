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

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return value;
    }
}
