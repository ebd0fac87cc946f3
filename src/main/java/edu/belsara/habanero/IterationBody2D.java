/*
 * Loop body called with one index pair by the 2D runForAll and runForEach methods.
 */
package edu.belsara.habanero;

public interface IterationBody2D<ParamType1, ParamType2> {

    public void execute(ParamType1 loopIndex1, ParamType2 loopIndex2);
}
