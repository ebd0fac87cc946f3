/*
 * Adapts a runtime accumulator of double values, bound to the phaser inside the given PhaserImpl,
 * to DoubleAccumulator.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.DoubleAccumulator;
import edu.belsara.habanero.Operator;

import hj.lang.accumulator;

public class DoubleAccumulatorImpl implements DoubleAccumulator {

    private final Operator operator;

    private final accumulator acc;


    protected DoubleAccumulatorImpl(Operator op, PhaserImpl ph) {
        operator = op;
        // The runtime operator is looked up by the constant's name, so each Operator name must
        // exist in accumulator.Operator or valueOf throws IllegalArgumentException.
        accumulator.Operator accOp = accumulator.Operator.valueOf(op.name());
        acc = accumulator.factory.accumulator(accOp, double.class, ph.getPhaser());
    }

    @Override
    public void send(double val) {
        acc.send(val);
    }

    @Override
    public double result() {
        return acc.result().doubleValue();
    }

    @Override
    public Operator getOperator() {
        return operator;
    }
}
