/*
 * Read side of a future value, and the argument type runAsyncAwait waits on.
 */
package edu.belsara.habanero;

public interface Awaitable<V> {

    public V get();
}
