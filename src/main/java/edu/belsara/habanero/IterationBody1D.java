package edu.belsara.habanero;

/**
 * Internal interface corresponding to Lambda function executed at each step and used in the iteration constructs (runForAll and runForEach)
 */
public interface IterationBody1D<ParamType> {

    /**
     * Called once per element of the domain or chunk; loopIndex is the element itself.
     */
    public void execute(ParamType loopIndex);
}
