/*
 * Awaitable that a producer fills by calling put, whose value get then returns.
 */
package edu.belsara.habanero;

public interface DataDrivenFuture<V> extends Awaitable<V> {

    public void put(V value);
}
