/*
 * Common base for accumulators, reporting the reduction operator each one was created with.
 */
package edu.belsara.habanero;

public interface Accumulator {

    public Operator getOperator();
}
