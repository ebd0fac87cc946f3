/*
 * Typed view over a raw runtime future; get casts the stored value to V without a check.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.Future;

public class FutureImpl<V> implements Future<V> {

    private final hj.lang.Future wrappedFuture;


    protected FutureImpl(hj.lang.Future theFuture) {
        wrappedFuture = theFuture;
    }

    @Override
    public V get() throws Exception {
        // The cast is unchecked, so a value of the wrong type surfaces as a ClassCastException
        // where the caller uses it.
        return (V) wrappedFuture.get();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // toString goes through get, so it shows the exception text instead of a value when get
        // throws.
        try {
            sb.append(get());
        } catch (Exception ex) {
            sb.append(ex);
        }
        return sb.toString();
    }
}
