/*
 * Awaitable resolved by several sources, each calling trigger or impede; the factory method sets
 * their count.
 */
package edu.belsara.habanero;

public interface MultiSourceEventDrivenFuture<V> extends Awaitable<V> {

    public void trigger();

    public void impede();
}
