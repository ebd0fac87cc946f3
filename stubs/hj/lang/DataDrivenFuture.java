/*
 * Stand-in for the outside runtime's hj.lang.DataDrivenFuture, written for this project (see README).
 */
package hj.lang;

import java.util.concurrent.CompletableFuture;

/**
 * A value that is put once; get waits for it, and activities waiting on it start when it is put.
 */
public class DataDrivenFuture<V> {

    private final CompletableFuture<V> value = new CompletableFuture<>();

    public void put(V newValue) {
        if (!value.complete(newValue)) {
            throw new IllegalStateException("DataDrivenFuture was already put");
        }
    }

    public V get() {
        return value.join();
    }

    /**
     * For the runtime: runs the action once the value is put, at once if it already is.
     */
    public void whenPut(Runnable action) {
        value.thenRun(action);
    }
}
