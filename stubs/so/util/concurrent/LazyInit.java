/*
 * Stand-in for the desktop framework's so.util.concurrent.LazyInit: a value computed once, on the
 * first request, by its Callable.
 */
package so.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class LazyInit<T> {

    private final FutureTask<T> task;

    public LazyInit(java.util.concurrent.Callable<T> initializer) {
        task = new FutureTask<T>(initializer);
    }

    public T get() throws InterruptedException, ExecutionException {
        task.run();
        return task.get();
    }

    /**
     * As get(), with a failure thrown unchecked.
     */
    public T getValue() {
        try {
            return get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        } catch (ExecutionException ex) {
            throw new IllegalStateException(ex.getCause());
        }
    }
}
