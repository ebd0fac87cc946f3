/*
 * Adapts a runtime int accumulator, bound to the phaser inside the given PhaserImpl, to
 * IntAccumulator.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.IntAccumulator;
import edu.belsara.habanero.Operator;

import hj.lang.accumulator;

public class IntAccumulatorImpl implements IntAccumulator {

    private final Operator operator;

    private final accumulator acc;


    protected IntAccumulatorImpl(Operator op, PhaserImpl ph) {
        operator = op;
        // The operator is mapped by name, so any Operator constant that accumulator.Operator lacks
        // makes valueOf throw IllegalArgumentException.
        accumulator.Operator accOp = accumulator.Operator.valueOf(op.name());
        acc = accumulator.factory.accumulator(accOp, int.class, ph.getPhaser());
    }

    @Override
    public void send(int val) {
        acc.send(val);
    }

    @Override
    public int result() {
        return acc.result().intValue();
    }

    @Override
    public Operator getOperator() {
        return operator;
    }
}
