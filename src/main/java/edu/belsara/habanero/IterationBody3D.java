/*
 * Three-index loop body, extending the pattern of IterationBody1D and IterationBody2D.
 */
package edu.belsara.habanero;

public interface IterationBody3D<ParamType1, ParamType2, ParamType3> {

    public void execute(ParamType1 loopIndex1, ParamType2 loopIndex2, ParamType3 loopIndex3);
}
