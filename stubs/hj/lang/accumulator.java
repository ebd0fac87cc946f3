/*
 * Stand-in for the outside runtime's hj.lang.accumulator, written for this project (see README).
 */
package hj.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combines the values sent in each phase of its phaser; result() reads the last ended phase.
 */
public class accumulator {

    public enum Operator {
        SUM,
        PROD,
        MIN,
        MAX,
        ANY
    }

    public static final class factory {

        private factory() {
        }

        /**
         * @param type int.class or double.class, the type of the values and of the result
         */
        public static accumulator accumulator(Operator operator, Class type, phaser phaser) {
            return new accumulator(operator, type == int.class, phaser);
        }
    }

    private final Operator operator;
    private final boolean integral;
    private final phaser phaser;
    private final Map<Integer, List<Number>> valuesByPhase = new HashMap<>();

    private accumulator(Operator operator, boolean integral, phaser phaser) {
        this.operator = operator;
        this.integral = integral;
        this.phaser = phaser;
    }

    /**
     * Adds the value to the phase the sender is in.
     */
    public void send(Number value) {
        synchronized (phaser) {
            valuesByPhase.computeIfAbsent(phaser.sendPhase(), phase -> new ArrayList<>()).add(value);
        }
    }

    /**
     * @return the values of the last ended phase combined by the operator (ANY: the first sent),
     * or zero when none was sent
     */
    public Number result() {
        List<Number> values;
        synchronized (phaser) {
            values = new ArrayList<>(valuesByPhase.getOrDefault(phaser.lastEndedPhase(), Collections.emptyList()));
        }
        double result = 0;
        for (int index = 0; index < values.size(); index++) {
            double value = values.get(index).doubleValue();
            result = (index == 0) ? value : combine(result, value);
        }
        return integral ? (Number) (int) result : (Number) result;
    }

    private double combine(double first, double second) {
        switch (operator) {
            case SUM: return first + second;
            case PROD: return first * second;
            case MIN: return Math.min(first, second);
            case MAX: return Math.max(first, second);
            default: return first;
        }
    }
}
