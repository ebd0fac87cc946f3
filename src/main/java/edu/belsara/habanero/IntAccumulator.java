/*
 * Int counterpart of DoubleAccumulator: send contributes values and result reads the reduction.
 */
package edu.belsara.habanero;

public interface IntAccumulator extends Accumulator {

    public void send(int value);

    public int result();
}
