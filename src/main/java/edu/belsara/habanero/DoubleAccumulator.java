/*
 * Accumulator for double values: send contributes a value and result reads the reduction.
 */
package edu.belsara.habanero;

public interface DoubleAccumulator extends Accumulator {

    public void send(double value);
    public double result();
}
