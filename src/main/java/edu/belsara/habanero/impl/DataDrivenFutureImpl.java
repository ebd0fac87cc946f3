/*
 * Writable form of AwaitableImpl: put hands the value straight to the wrapped runtime future,
 * whose get then returns it.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.DataDrivenFuture;

public class DataDrivenFutureImpl<V> extends AwaitableImpl<V> implements DataDrivenFuture<V> {

    protected DataDrivenFutureImpl(hj.lang.DataDrivenFuture<V> theFuture) {
        super(theFuture);
    }

    @Override
    public void put(V value) {
        wrappedDdf.put(value);
    }
}
