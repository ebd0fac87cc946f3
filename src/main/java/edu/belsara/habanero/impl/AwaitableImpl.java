/*
 * Adapts the runtime's data-driven future to Awaitable: get delegates to it, and subclasses reach
 * the same object through wrappedDdf or the overridable getDdf.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.Awaitable;

import hj.lang.DataDrivenFuture;

public class AwaitableImpl<V> implements Awaitable<V> {

    protected final DataDrivenFuture<V> wrappedDdf;

    protected AwaitableImpl(DataDrivenFuture<V> theFuture) {
        this.wrappedDdf = theFuture;
    }

    protected DataDrivenFuture getDdf() {
        return this.wrappedDdf;
    }

    @Override
    public V get() {
        return wrappedDdf.get();
    }
}
