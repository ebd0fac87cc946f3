package edu.belsara.habanero;

/**
 * Constant names must match hj.lang.accumulator.Operator, because the accumulator implementations
 * convert by name with valueOf.
 */
public enum Operator {
    SUM,    // accumulator operation to support finish accumulators / array operations
    PROD,   // accumulator operation to support finish accumulators / array operations
    MIN,    // accumulator operation to support finish accumulators / array operations
    MAX,    // accumulator operation to support finish accumulators / array operations
    ANY     // accumulator operation to support finish accumulators / array operations
}
