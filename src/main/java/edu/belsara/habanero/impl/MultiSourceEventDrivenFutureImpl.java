/*
 * Resolves a wrapped data-driven future from numSources independent signals. The first trigger
 * call puts triggerValue, and impedeValue is put only when every source has impeded. Each trigger
 * or impede first passes acceptSignal, which counts calls of both kinds together and throws once
 * more than numSources arrive. The counters are atomic, so concurrent sources each get a distinct
 * count.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.MultiSourceEventDrivenFuture;

import hj.lang.DataDrivenFuture;

import java.util.concurrent.atomic.AtomicInteger;

public class MultiSourceEventDrivenFutureImpl<V> extends AwaitableImpl<V> implements MultiSourceEventDrivenFuture<V> {

    private final int numSources;
    private final V impedeValue;
    private final V triggerValue;

    private final AtomicInteger signalsReceived = new AtomicInteger(0);
    private final AtomicInteger impedesReceived = new AtomicInteger(0);
    private final AtomicInteger triggersReceived = new AtomicInteger(0);

    /**
     * The trigger value comes before the impede value here, the reverse of the parameter order in
     * the HabaneroSupport factory method.
     */
    public MultiSourceEventDrivenFutureImpl(DataDrivenFuture<V> ddf, int numSources, V triggerValue, V impedeValue) {
        super(ddf);
        this.numSources = numSources;
        this.triggerValue = triggerValue;
        this.impedeValue = impedeValue;
    }

    @Override
    protected DataDrivenFuture getDdf() {
        return wrappedDdf;
    }

    private void acceptSignal() {
        int totalSignals = signalsReceived.incrementAndGet();
        // With numSources = 2, the third trigger or impede call raises the count to 3 and throws
        // before any put happens.
        if (totalSignals > numSources) {
            throw new IllegalStateException("MultiSourceEventDrivenFuture expects " + numSources + " sources, but received " + signalsReceived + " trigger/impede calls");
        }

    }

    @Override
    public void trigger() {
        acceptSignal();
        int numTriggers = triggersReceived.incrementAndGet();
        // Only the first trigger puts a value; later triggers are counted but put nothing. With 3
        // sources, the calls impede, trigger, impede put triggerValue at the second call.
        if (numTriggers == 1) {
            put(triggerValue);
        }
    }

    @Override
    public void impede() {
        acceptSignal();
        int numImpedes = impedesReceived.incrementAndGet();
        // impedeValue is put only when impedes reach numSources, which means no trigger came; in
        // the sequence impede, trigger, impede the impede count stops at 2.
        if (numImpedes == numSources) {
            put(impedeValue);
        }
    }


    private void put(V valueToPut) {
        wrappedDdf.put(valueToPut);
    }

    @Override
    public String toString() {
        return "MultiSourceEventDrivenFuture{" +
                "numSources=" + numSources +
                ", triggerValue=" + triggerValue +
                ", impedeValue=" + impedeValue +
                ", signalsReceived=" + signalsReceived.get() +
                ",impedesReceived=" + impedesReceived.get() +
                ", triggersReceived=" + triggersReceived.get() +
                '}';
    }
}
