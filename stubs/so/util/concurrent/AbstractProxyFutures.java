/*
 * Stand-in for the desktop framework's so.util.concurrent.AbstractProxyFutures: one Future over a
 * list of Futures; its result is get(List) of their results, in order.
 */
package so.util.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractProxyFutures<R, V> implements Future<R> {

    private final List<Future<V>> futures;

    public AbstractProxyFutures(List<Future<V>> futures) {
        this.futures = futures;
    }

    protected abstract R get(List<V> values);

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean rval = false;
        for (Future<V> f : futures) {
            rval |= f.cancel(mayInterruptIfRunning);
        }
        return rval;
    }

    @Override
    public boolean isCancelled() {
        for (Future<V> f : futures) {
            if (f.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDone() {
        for (Future<V> f : futures) {
            if (!f.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        List<V> values = new ArrayList<V>();
        for (Future<V> f : futures) {
            values.add(f.get());
        }
        return get(values);
    }

    @Override
    public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        List<V> values = new ArrayList<V>();
        for (Future<V> f : futures) {
            values.add(f.get(end - System.nanoTime(), TimeUnit.NANOSECONDS));
        }
        return get(values);
    }
}
